/*
 * Binds clips to list rows, each with a thumbnail and a description, reusing row views through a
 * ViewHolder stored in the view's tag. A non-empty thumbnail URL is loaded with the app logo as
 * the error image. An empty one shows the logo directly.
 */
package com.briberex.co.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberex.co.R;
import com.briberex.co.model.Vine;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VineAdapter extends ArrayAdapter<Vine> {

    private Context context;
    private int resource;
    /**
     * Holds only the clip bound most recently; each getView call replaces it.
     */
    private Vine vine;

    static class ViewHolder {
        ImageView imagen;
        TextView description;
    }

    public VineAdapter(Context context, int resourceId, List<Vine> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.resource = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated against the parent without attaching, so the parent's layout params apply.
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);

            holder = new ViewHolder();

            holder.imagen = (ImageView) convertView.findViewById(R.id.imagen_vine);
            holder.description = (TextView) convertView.findViewById(R.id.description);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        vine = getItem(position);

        String thumbnail = vine.getThumbnail();

        if (!thumbnail.equals("")) {
            // skipMemoryCache makes Picasso neither look up nor store this image in its memory
            // cache, so every bind loads the thumbnail again.
            Picasso.with(context).load(thumbnail).skipMemoryCache().error(R.drawable.ic_logo_briberex).into(holder.imagen);
        } else {
            Picasso.with(context).load(R.drawable.ic_logo_briberex).into(holder.imagen);
        }

        holder.description.setText(vine.getDescription());

        return convertView;
    }
}
