/*
 * Renders navigation drawer rows of three kinds, chosen by ObjectDrawerItem flags. One kind is a
 * social block with two link buttons and an about link, another is a section separator with an
 * upper-cased title, and the third is a normal entry with an icon, a name and a caret glyph. One
 * layout holds all three sections, and each bind shows one and hides the others, because a
 * recycled row may have shown a different kind before. The social flag is tested first, so it wins
 * when an item is both social and a separator.
 */
package com.briberex.co.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberex.co.R;
import com.briberex.co.model.ObjectDrawerItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class DrawerAdapter extends ArrayAdapter<ObjectDrawerItem> {

    /**
     * Replaced in the constructor by the same list handed to the superclass, so getView reads
     * items by position straight from it.
     */
    private ArrayList<ObjectDrawerItem> data = new ArrayList<>();
    Context mContext;
    private int layoutResourceId;

    public DrawerAdapter(Context context, int layoutResourceId, ArrayList<ObjectDrawerItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            // Requires mContext to be an Activity; any other Context fails this cast with a
            // ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            // Passing the parent with attachToRoot false lets the row take its layout params from
            // the list without adding the row to it.
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.title = (TextView) row.findViewById(R.id.nombre);
            holder.caret = (TextView) row.findViewById(R.id.flecha_calendario);
            holder.fila = (RelativeLayout) row.findViewById(R.id.fila);

            holder.titleSeparator = (TextView) row.findViewById(R.id.nombre_seccion);
            holder.separator = (RelativeLayout) row.findViewById(R.id.separator);

            holder.social = (LinearLayout) row.findViewById(R.id.social);

            //Social
            holder.action_twitter = (FrameLayout) row.findViewById(R.id.action_twitter);
            holder.action_facebook = (FrameLayout) row.findViewById(R.id.action_facebook);
            holder.about = (TextView) row.findViewById(R.id.about);

            row.setClickable(false);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Typeface typefaceLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/campton_light.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/campton_extra_bold.ttf");

        Typeface iconos = Typeface.createFromAsset(mContext.getAssets(), "fonts/Linearicons.ttf");

        final ObjectDrawerItem item = data.get(position);
        if(item.isRedes()){
            // The social block gets its own background color, while the separator and entry kinds
            // share another.
            row.setBackgroundColor(Color.parseColor("#2c2c2c"));

            holder.social.setVisibility(View.VISIBLE);
            holder.fila.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);

            // Listeners are set again on every bind, and each new one replaces the previous one on
            // the same view.
            holder.action_facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // startActivity throws when no installed app handles the app URI, and the
                        // catch then opens the matching web page with whatever handles web links.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
                    } catch (Exception e) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleapp")));
                    }
                }
            });

            holder.action_twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=SampleApp")));
                    } catch (Exception e) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/SampleApp")));
                    }
                }
            });

            holder.about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example/politica-de-privacidad/")));
                }
            });
        }else{
            if (item.isSeparator()) {
                row.setBackgroundColor(Color.parseColor("#222222"));

                holder.fila.setVisibility(View.GONE);
                holder.social.setVisibility(View.GONE);

                holder.separator.setVisibility(View.VISIBLE);
                // Locale.US keeps upper-casing independent of the device language; under Turkish
                // rules, for example, a plain i would become a dotted capital.
                holder.titleSeparator.setText(item.getName().toUpperCase(Locale.US));
                holder.titleSeparator.setTypeface(typefaceBold);
            } else {
                row.setBackgroundColor(Color.parseColor("#222222"));

                holder.fila.setVisibility(View.VISIBLE);
                holder.social.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);

                // 32 dp expressed in pixels, e.g. 48 px at density 1.5, so the icon keeps the same
                // physical size on every screen.
                int resizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, mContext.getResources().getDisplayMetrics());
                // A non-null image takes precedence, and otherwise the icon value is loaded.
                if(item.getImage() != null){
                    Picasso.with(mContext)
                            .load(item.getImage())
                            .resize(resizePx,resizePx)
                            .into(holder.icon);
                }else{
                    Picasso.with(mContext)
                            .load(item.getIcon())
                            .resize(resizePx,resizePx)
                            .into(holder.icon);
                }
                holder.title.setText(item.getName());
                holder.title.setTypeface(typefaceLight);

                // Icon glyph string resource
                holder.caret.setText(2131165385);
                holder.caret.setTypeface(iconos);
            }
        }

        return row;
    }

    /**
     * One holder covers all three row kinds, so any recycled row can be rebound as any kind.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView caret;
        RelativeLayout fila;

        TextView titleSeparator;
        RelativeLayout separator;

        LinearLayout social;

        //Social
        FrameLayout action_twitter;
        FrameLayout action_facebook;
        TextView about;
    }
}
