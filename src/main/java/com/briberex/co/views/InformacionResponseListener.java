/*
 * Turns a match-details JSON response into the information tab of a match screen, rebuilding every
 * card inside the fragment's ll_informacion container. The single callback onResponse reads the
 * detalles_partido object and replaces empty strings with placeholders. It then builds, in memory,
 * the prediction bars, the voting row, the general info card, the coaches card, the recent-form
 * card and, when both league positions are present, a two-row standings table, and only then
 * attaches them in display order. Layout sizes, typefaces, the match id, the device registration
 * id, the match state, the preferences and the team data are all read from static fields of
 * PartidoActivity, so those must be set before a response is handled. Vote buttons post through
 * ApiClient.postVoto and ask the fragment to reload when the post answers; when loadMain is set,
 * the same JSON object is handed to PartidoActivity.loadMainData at the end.
 */
package com.briberex.co.views;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.briberex.co.R;
import com.briberex.co.helpers.Utils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley success listener for the match-information request; everything it draws goes into the
 * fragment passed to the constructor.
 */
class InformacionResponseListener implements Listener<JSONObject> {

    /**
     * When true, onResponse also forwards the parsed detalles_partido object to
     * PartidoActivity.loadMainData, but only after the whole tab has been built without an
     * exception.
     */
    final boolean loadMain;
    /**
     * Owner of the views: its rootView supplies the progress bar and the ll_informacion container,
     * and its activity is the Context for every view created here.
     */
    final PartidoActivity.InformacionFragment fragment;

    InformacionResponseListener(PartidoActivity.InformacionFragment fragment, boolean loadMain) {
        this.fragment = fragment;
        this.loadMain = loadMain;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // The progress bar is hidden before any parsing, so it disappears even when the
            // response turns out to be malformed and an error path is taken.
            this.fragment.rootView.findViewById(R.id.pb_informacion).setVisibility(View.GONE);
            JSONObject registro = response.getJSONObject("detalles_partido");
            String estadio = registro.getString("estadio");
            String capacidad = registro.getString("capacidad_estadio");
            String entrenador_local = registro.getString("entrenador_local");
            String entrenador_visitante = registro.getString("entrenador_visitante");
            String arbitro = registro.getString("arbitro");
            String racha_local = registro.getString("racha_local");
            String racha_visitante = registro.getString("racha_visitante");
            String pronostico = registro.getString("pronostico");
            String canales = registro.getString("canales");
            String fecha = registro.getString("fecha");
            String hora = registro.getString("hora");
            String posicion_local = registro.getString("posicion_local");
            String posicion_visitante = registro.getString("posicion_visitante");
            // Defaults used if the optional points keys below are absent; they end up as the text
            // before the "puntos" label in the standings table.
            String puntos_local = "0", puntos_visitante = "0";
            // The points fields are optional. Each missing points key falls back to "0" on its own,
            // instead of aborting the whole response or dropping the other team's points.
            try {
                puntos_local = registro.optString("puntos_local", "0");
                puntos_visitante = registro.optString("puntos_visitante", "0");
            } catch (Exception e){
                puntos_local = "0";
            }
            // An empty capacity is left for the "-" placeholder below; only a non-empty value is
            // reformatted.
            if (!capacidad.equals("")) {
                try {
                    // A non-numeric capacity, such as one that already contains separators, makes
                    // parseInt throw, and the empty catch keeps the raw server string unchanged.
                    int cap = Integer.parseInt(capacidad);
                    // Formats with the default locale's grouping, so "45000" is shown as "45,000"
                    // under an English locale and as "45.000" under a Spanish one.
                    capacidad = ((DecimalFormat) NumberFormat.getInstance()).format(cap);

                } catch (Exception e) {
                }
            }
            // Stadium, capacity and both coaches always get a row, so an empty value is shown as
            // "-". The referee and channels rows are instead left out when empty, further down.
            if(estadio.equals("")) estadio = "-";
            if(capacidad.equals("")) capacidad = "-";
            if(entrenador_local.equals("")) entrenador_local = "-";
            if(entrenador_visitante.equals("")) entrenador_visitante = "-";
            // ll_informacion is the single container that every section card below is appended to.
            LinearLayout ll_informacion = (LinearLayout) this.fragment.rootView.findViewById(R.id.ll_informacion);
            // Clears the previous content so that a repeated response, for example after a vote
            // triggers a reload, replaces the cards instead of stacking a second copy under the
            // first.
            ll_informacion.removeAllViews();

            // Header bar for the general info card; it is added to ll_informacion after the
            // prediction section, not first.
            TextView textView = new TextView(this.fragment.getActivity());
            textView.setText(R.string.Informacion);
            textView.setTypeface(PartidoActivity.tfBold);
            textView.setTextColor(this.fragment.getResources().getColor(R.color.colorCard));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textView.setBackgroundResource(R.drawable.abc_ab_bottom_solid_dark_holo);
            textView.setPadding(PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15);
            // Full-width, wrap-height params shared by the prediction chart card and the three
            // info cards when they are added to ll_informacion.
            LinearLayout.LayoutParams layoutParams_card = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // General info card: a RelativeLayout that stacks date, stadium, capacity and the
            // optional referee and channels rows by chaining BELOW rules.
            RelativeLayout relativeLayout = new RelativeLayout(this.fragment.getActivity());
            relativeLayout.setBackgroundColor(this.fragment.getResources().getColor(R.color.backgroud_card));
            relativeLayout.setPadding(PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15);
            // date_text stays empty if fecha and hora do not match "yyyy-MM-dd HH:mm". The date label
            // is then shown with no value. Day and month names follow the default locale.
            String date_text = "";
            try {
                String datejoin = fecha + " " + hora;
                DateTime date = DateTime.parse(datejoin, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm"));
                date_text = DateTimeFormat.forPattern("EEE d MMMM, yyyy - HH:mm").print(date);
            } catch (Exception e) {
            }
            TextView tv_fecha = new TextView(this.fragment.getActivity());
            // Every view that another row is anchored to needs an id, because RelativeLayout BELOW
            // rules refer to the anchor by id; without it, the rows would overlap at the top.
            tv_fecha.setId(Utils.generateViewId());
            tv_fecha.setTypeface(PartidoActivity.tfNormal);
            tv_fecha.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv_fecha.setText(Html.fromHtml("<strong>" + this.fragment.getString(R.string.fecha) + ": </strong>" + date_text));
            tv_fecha.setTextColor(this.fragment.getResources().getColor(R.color.text_primary));
            // These params are named after their anchor, not the view that uses them: they place a
            // view below tv_fecha and are applied to tv_estadio when it is added.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, tv_fecha.getId());
            layoutParams.setMargins(0, PartidoActivity.dp15 / 3, 0, 0);

            TextView tv_estadio = new TextView(this.fragment.getActivity());
            tv_estadio.setId(Utils.generateViewId());
            tv_estadio.setTypeface(PartidoActivity.tfNormal);
            tv_estadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv_estadio.setText(Html.fromHtml("<strong>" + this.fragment.getString(R.string.estadio) + ": </strong>" + estadio));
            tv_estadio.setTextColor(this.fragment.getResources().getColor(R.color.text_primary));
            // Placed below tv_estadio and applied to tv_capacidad, which completes the fixed part
            // of the chain: date, stadium, capacity.
            RelativeLayout.LayoutParams layoutParams_s = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_s.addRule(RelativeLayout.BELOW, tv_estadio.getId());
            layoutParams_s.setMargins(0, PartidoActivity.dp15 / 3, 0, 0);

            TextView tv_capacidad = new TextView(this.fragment.getActivity());
            tv_capacidad.setId(Utils.generateViewId());
            tv_capacidad.setTypeface(PartidoActivity.tfNormal);
            tv_capacidad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv_capacidad.setText(Html.fromHtml("<strong>" + this.fragment.getString(R.string.capacidad) + ": </strong>" + capacidad));
            tv_capacidad.setTextColor(this.fragment.getResources().getColor(R.color.text_primary));

            // Always created, but it gets an id, text and style only when canales is non-empty,
            // and it is added to the card only in that case.
            TextView tv_canales = new TextView(this.fragment.getActivity());
            if(!canales.equalsIgnoreCase("")) {
                tv_canales.setId(Utils.generateViewId());
                tv_canales.setTypeface(PartidoActivity.tfNormal);
                tv_canales.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv_canales.setText(Html.fromHtml("<strong>" + this.fragment.getString(R.string.canales) + ": </strong>" + canales));
                tv_canales.setTextColor(this.fragment.getResources().getColor(R.color.text_primary));
            }
            // Margin is set here, while the BELOW anchor is chosen below, depending on whether a
            // referee row exists.
            RelativeLayout.LayoutParams layoutParams_tv_canales = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_tv_canales.setMargins(0, PartidoActivity.dp15/3, 0, 0);
            // Resulting order: date, stadium, capacity, then referee when present, then channels
            // when present. Channels anchor under the referee row if it exists, and under capacity
            // otherwise.
            if (!arbitro.equalsIgnoreCase("")) {
                RelativeLayout.LayoutParams layoutParams_a = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // tv_capacidad already has its id, so this rule works even though tv_capacidad is
                // added to the layout later; RelativeLayout resolves anchors among its children at
                // layout time, not in the order they were added.
                layoutParams_a.addRule(RelativeLayout.BELOW, tv_capacidad.getId());
                layoutParams_a.setMargins(0, PartidoActivity.dp15/3, 0, 0);
                TextView tv_arbitro = new TextView(this.fragment.getActivity());
                tv_arbitro.setId(Utils.generateViewId());
                tv_arbitro.setTypeface(PartidoActivity.tfNormal);
                tv_arbitro.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv_arbitro.setText(Html.fromHtml("<strong>" + this.fragment.getString(R.string.arbitro) + ": </strong>" + arbitro));
                tv_arbitro.setTextColor(this.fragment.getResources().getColor(R.color.text_primary));
                relativeLayout.addView(tv_arbitro, layoutParams_a);
                if(!canales.equalsIgnoreCase("")) {
                    layoutParams_tv_canales.addRule(RelativeLayout.BELOW, tv_arbitro.getId());
                    relativeLayout.addView(tv_canales, layoutParams_tv_canales);
                }
            }else{
                // No referee row, so the channels row hangs directly under capacity to avoid
                // leaving a gap.
                if(!canales.equalsIgnoreCase("")) {
                    layoutParams_tv_canales.addRule(RelativeLayout.BELOW, tv_capacidad.getId());
                    relativeLayout.addView(tv_canales, layoutParams_tv_canales);
                }
            }
            // Added without params, so the date sits at the top-left of the card and heads the
            // BELOW chain.
            relativeLayout.addView(tv_fecha);
            relativeLayout.addView(tv_estadio, layoutParams);
            relativeLayout.addView(tv_capacidad, layoutParams_s);

            // Coaches card; it uses the second card background colour so that it alternates with
            // the cards before and after it.
            RelativeLayout relativeLayout_e = new RelativeLayout(this.fragment.getActivity());
            relativeLayout_e.setBackgroundColor(this.fragment.getResources().getColor(R.color.backgroud_card_2));
            relativeLayout_e.setPadding(PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15);

            TextView tv_entrenador_local = new TextView(this.fragment.getActivity());
            tv_entrenador_local.setId(Utils.generateViewId());
            tv_entrenador_local.setTypeface(PartidoActivity.tfNormal);
            tv_entrenador_local.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv_entrenador_local.setText(Html.fromHtml("<strong>" + this.fragment.getString(R.string.entrenador_local) + ": </strong>" + entrenador_local));
            tv_entrenador_local.setTextColor(this.fragment.getResources().getColor(R.color.text_primary));
            // Placed below the home coach and applied to the visiting coach when added, giving two
            // stacked rows.
            RelativeLayout.LayoutParams layoutParams_hl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_hl.addRule(RelativeLayout.BELOW, tv_entrenador_local.getId());
            layoutParams_hl.setMargins(0, PartidoActivity.dp15/3, 0, 0);

            TextView tv_entrenador_visitante = new TextView(this.fragment.getActivity());
            tv_entrenador_visitante.setId(Utils.generateViewId());
            tv_entrenador_visitante.setTypeface(PartidoActivity.tfNormal);
            tv_entrenador_visitante.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv_entrenador_visitante.setText(Html.fromHtml("<strong>" + this.fragment.getString(R.string.entrenador_visitante) + ": </strong>" + entrenador_visitante));
            tv_entrenador_visitante.setTextColor(this.fragment.getResources().getColor(R.color.text_primary));

            relativeLayout_e.addView(tv_entrenador_local);
            relativeLayout_e.addView(tv_entrenador_visitante,layoutParams_hl);

            // Recent-form card: a bold title followed by a horizontal row that holds one streak
            // string per team.
            RelativeLayout relativeLayout_forma = new RelativeLayout(this.fragment.getActivity());
            relativeLayout_forma.setBackgroundColor(this.fragment.getResources().getColor(R.color.backgroud_card));
            relativeLayout_forma.setPadding(PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15);

            TextView tv_forma_equipo = new TextView(this.fragment.getActivity());
            tv_forma_equipo.setId(Utils.generateViewId());
            tv_forma_equipo.setTypeface(PartidoActivity.tfNormal);
            tv_forma_equipo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv_forma_equipo.setText(Html.fromHtml("<strong>" + this.fragment.getString(R.string.forma) + "</strong>"));
            tv_forma_equipo.setTextColor(this.fragment.getResources().getColor(R.color.text_primary));
            // Full width (MATCH_PARENT) so that the weighted halves of ll_racha span the card; the
            // row is placed below the title with half of dp15 as top margin.
            RelativeLayout.LayoutParams layoutParams_fe = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_fe.addRule(RelativeLayout.BELOW, tv_forma_equipo.getId());
            layoutParams_fe.setMargins(0, PartidoActivity.dp15/2, 0, 0);

            LinearLayout ll_racha = new LinearLayout(this.fragment.getActivity());
            ll_racha.setId(Utils.generateViewId());
            ll_racha.setOrientation(LinearLayout.HORIZONTAL);
            // Both halves use width 0 and weight 1, so each team gets exactly half the row; the
            // visiting half is pushed to the right edge.
            LinearLayout.LayoutParams layoutParams_rachaHL = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            LinearLayout.LayoutParams layoutParams_rachaHV = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layoutParams_rachaHV.gravity = Gravity.RIGHT;

            // The home streak is drawn with the icon typeface fa, so each string resource fa_*
            // renders as a glyph.
            TextView tv_racha_local = new TextView(this.fragment.getActivity());
            tv_racha_local.setId(Utils.generateViewId());
            tv_racha_local.setTypeface(PartidoActivity.fa);
            tv_racha_local.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            String s_racha_l = "";
            // Each character of the streak becomes one coloured glyph: E gives fa_minus, G gives
            // fa_arrow_up and P gives fa_arrow_down. Any other character adds no glyph but still
            // adds its separating space. For example, "GGEP" gives up, up, minus, down, with
            // single spaces between them and none after the last.
            for (int i = 0; i < racha_local.length(); i++) {
                char c = racha_local.charAt(i);
                if (c == 'E') {
                    s_racha_l += "<font color='#94a8a7'>" + this.fragment.getString(R.string.fa_minus) + "</font>";
                } else if (c == 'G') {
                    s_racha_l += "<font color='#29ab61'>" + this.fragment.getString(R.string.fa_arrow_up) + "</font>";
                } else if (c == 'P') {
                    s_racha_l += "<font color='#c63729'>" + this.fragment.getString(R.string.fa_arrow_down) + "</font>";
                }
                if ((i + 1) < racha_local.length()) {
                    s_racha_l += " ";
                }
                // The text is rebuilt on every pass, so only the last pass matters; an empty
                // streak never enters the loop and leaves the TextView without text.
                tv_racha_local.setTypeface(PartidoActivity.fa);
                tv_racha_local.setText(Html.fromHtml(s_racha_l));
            }

            TextView tv_racha_visitante = new TextView(this.fragment.getActivity());
            tv_racha_visitante.setId(Utils.generateViewId());
            tv_racha_visitante.setTypeface(PartidoActivity.fa);
            tv_racha_visitante.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            String s_racha_v = "";
            // Same mapping as the home streak, built in its own string so that the two teams never
            // mix.
            for (int i = 0; i < racha_visitante.length(); i++) {
                char c = racha_visitante.charAt(i);
                if (c == 'E') {
                    s_racha_v += "<font color='#94a8a7'>" + this.fragment.getString(R.string.fa_minus) + "</font>";
                } else if (c == 'G') {
                    s_racha_v += "<font color='#29ab61'>" + this.fragment.getString(R.string.fa_arrow_up) + "</font>";
                } else if (c == 'P') {
                    s_racha_v += "<font color='#c63729'>" + this.fragment.getString(R.string.fa_arrow_down) + "</font>";
                }
                if ((i + 1) < racha_visitante.length()) {
                    s_racha_v += " ";
                }
                tv_racha_visitante.setTypeface(PartidoActivity.fa);
                // Right gravity aligns the visiting glyphs with the right edge of their half; like
                // the text, it is only applied when the streak has at least one character.
                tv_racha_visitante.setGravity(Gravity.RIGHT);
                tv_racha_visitante.setText(Html.fromHtml(s_racha_v));
            }

            // Home streak first in the row and visiting streak second, which matches the left and
            // right halves.
            ll_racha.addView(tv_racha_local, layoutParams_rachaHL);
            ll_racha.addView(tv_racha_visitante, layoutParams_rachaHV);

            relativeLayout_forma.addView(tv_forma_equipo);
            relativeLayout_forma.addView(ll_racha, layoutParams_fe);

            TextView tv_prono = new TextView(this.fragment.getActivity());
            tv_prono.setText(R.string.pronosticos);
            tv_prono.setTypeface(PartidoActivity.tfBold);
            tv_prono.setTextColor(this.fragment.getResources().getColor(R.color.colorCard));
            tv_prono.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tv_prono.setBackgroundResource(R.drawable.abc_ab_bottom_solid_dark_holo);
            tv_prono.setPadding(PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15);

            RelativeLayout relativeLayout_prono = new RelativeLayout(this.fragment.getActivity());
            relativeLayout_prono.setBackgroundColor(this.fragment.getResources().getColor(R.color.backgroud_card));
            relativeLayout_prono.setPadding(PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15);

            // The chart area has a fixed height of 300 pixels (not dp) inside the padded card;
            // each column's bar height is a share of this.
            RelativeLayout.LayoutParams layoutParams_barras = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);

            // Horizontal row holding the three prediction columns: home, draw, away.
            LinearLayout ll_bar = new LinearLayout(this.fragment.getActivity());
            ll_bar.setOrientation(LinearLayout.HORIZONTAL);

            // pronostico is read as three dash-separated integers: home, draw, away. They are
            // scaled against the largest, so "50-30-20" gives ratios 1.0, 0.6 and 0.4, and the
            // tallest bar always fills the full height. A part that is missing (an empty or short
            // pronostico) reads as empty, so pronos always has at least three parts.
            final String[] pronos = (pronostico + "--").split("-", -1);
            float prono_local = 0,prono_empate = 0, prono_visi = 0;
            // If any of the three parts fails to parse, or all three are 0, all ratios stay 0.
            // Every bar then gets weight 0 and every spacer weight 1, so the columns are drawn
            // empty.
            try {
                int p_l = Integer.parseInt(pronos[0]);
                int p_e = Integer.parseInt(pronos[1]);
                int p_v = Integer.parseInt(pronos[2]);
                // The maximum is never below 1, so the divisions below cannot divide by zero; the
                // largest part always gets ratio 1.0.
                int max = Math.max(Math.max(Math.max(p_l, p_e), p_v), 1);
                prono_local = (float)p_l/(float)max;
                prono_empate = (float)p_e/(float)max;
                prono_visi = (float)p_v/(float)max;
            } catch (Exception e){

            }
            // A single params object shared by all three columns; width 0 and weight 1 give each
            // column a third of the row, and each column fills the full chart height.
            LinearLayout.LayoutParams layoutParams_prono_p_l = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.FILL_PARENT, 1);
            try {
                // Each column is a vertical LinearLayout of two zero-height children whose weights
                // add up to 1: an empty spacer with weight 1 - ratio on top, then the coloured bar
                // with weight ratio. With ratio 0.6 the bar takes 60 percent of the column height
                // and the spacer takes the remaining 40 percent above it.
                LinearLayout prono_ll_1 = new LinearLayout(this.fragment.getActivity());
                prono_ll_1.setOrientation(LinearLayout.VERTICAL);
                prono_ll_1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams prono_layoutParams_1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, prono_local);
                FrameLayout prono_frm_1 = new FrameLayout(this.fragment.getActivity());
                prono_frm_1.setBackgroundColor(Color.parseColor("#2d3e4e"));

                LinearLayout.LayoutParams prono_layoutParams_x = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, (1 - prono_local));
                FrameLayout prono_frm_se = new FrameLayout(this.fragment.getActivity());
                // The spacer must be added before the bar; if the order were reversed, the bars
                // would hang from the top of the chart instead of standing on its baseline.
                prono_ll_1.addView(prono_frm_se, prono_layoutParams_x);
                prono_ll_1.addView(prono_frm_1, prono_layoutParams_1);

                // Draw column, built the same way as the home column with prono_empate as the bar
                // weight and a different bar colour.
                LinearLayout prono_ll_2 = new LinearLayout(this.fragment.getActivity());
                prono_ll_2.setOrientation(LinearLayout.VERTICAL);
                prono_ll_2.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams prono_layoutParams_2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, prono_empate);
                FrameLayout prono_frm_2 = new FrameLayout(this.fragment.getActivity());
                prono_frm_2.setBackgroundColor(Color.parseColor("#5f7080"));

                LinearLayout.LayoutParams prono_layoutParams_x_2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, (1 - prono_empate));
                FrameLayout prono_frm_se_2 = new FrameLayout(this.fragment.getActivity());
                prono_ll_2.addView(prono_frm_se_2, prono_layoutParams_x_2);
                prono_ll_2.addView(prono_frm_2, prono_layoutParams_2);


                // Away column, built the same way with prono_visi as the bar weight.
                LinearLayout prono_ll_3 = new LinearLayout(this.fragment.getActivity());
                prono_ll_3.setOrientation(LinearLayout.VERTICAL);
                prono_ll_3.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams prono_layoutParams_3 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, prono_visi);
                FrameLayout prono_frm_3 = new FrameLayout(this.fragment.getActivity());
                prono_frm_3.setBackgroundColor(Color.parseColor("#6a7d8e"));

                LinearLayout.LayoutParams prono_layoutParams_x_3 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, (1 - prono_visi));
                FrameLayout prono_frm_se_3 = new FrameLayout(this.fragment.getActivity());
                prono_ll_3.addView(prono_frm_se_3, prono_layoutParams_x_3);
                prono_ll_3.addView(prono_frm_3, prono_layoutParams_3);

                // All three columns are added only after every one has been built, in the order
                // home, draw, away, matching the vote buttons below them.
                ll_bar.addView(prono_ll_1, layoutParams_prono_p_l);
                ll_bar.addView(prono_ll_2, layoutParams_prono_p_l);
                ll_bar.addView(prono_ll_3, layoutParams_prono_p_l);
            } catch (Exception e){}

            // ll_bar gets the fixed 300-pixel height from layoutParams_barras inside the padded
            // chart card.
            relativeLayout_prono.addView(ll_bar,layoutParams_barras);

            RelativeLayout.LayoutParams layoutParams_prono = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Row of three vote buttons under the chart; the top padding is 0 so that it reads as
            // part of the chart card above it.
            LinearLayout barProno = new LinearLayout(this.fragment.getActivity());
            barProno.setOrientation(LinearLayout.HORIZONTAL);
            barProno.setBackgroundColor(this.fragment.getResources().getColor(R.color.backgroud_card));
            barProno.setPadding(PartidoActivity.dp15, 0, PartidoActivity.dp15, PartidoActivity.dp15);

            // Preference key for this match, e.g. idPartido 123 gives "pronostico-123"; a stored
            // true means a vote is already recorded. This method only reads the key and never
            // writes it.
            String k_pronostico = "pronostico-"+PartidoActivity.idPartido;
            boolean activ = false;
            // Voting starts out enabled only when no vote is recorded for this match.
            if(PartidoActivity.prefs.getBoolean(k_pronostico, false)){
                activ = false;
            } else {
                activ = true;
            }
            // An empty registration id always disables voting, because every vote post sends it as
            // deviceRegId. Otherwise, a state of "Fin." (compared ignoring case) also disables
            // voting.
            if(PartidoActivity.regId.isEmpty()){
                activ = false;
            } else if(activ && PartidoActivity.estado.equalsIgnoreCase("Fin.")){
                activ = false;
            }

            // One params object shared by the three buttons: equal weight gives each a third of
            // the row, with 5-pixel margins all round.
            LinearLayout.LayoutParams layoutParamsBarL = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layoutParamsBarL.setMargins(5,5,5,5);

            // Home button. When voting is disabled it has no background and no click listener, so
            // it shows only as a label with the percentage.
            TextView tvg = new TextView(this.fragment.getActivity());
            if(activ) {
                tvg.setBackgroundResource(R.drawable.bg_button_prediction);
            }
            tvg.setPadding(PartidoActivity.dp15, PartidoActivity.dp15/2, PartidoActivity.dp15, PartidoActivity.dp15/2);
            tvg.setTextColor(this.fragment.getResources().getColor(R.color.text_primary));
            tvg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvg.setTypeface(PartidoActivity.tfNormal);
            // Shows the raw first part of pronostico followed by "%"; an empty pronostico
            // therefore shows just "%". Upper-casing with Locale.US keeps the label's casing
            // independent of the device language.
            tvg.setText(this.fragment.getString(R.string.local).toUpperCase(Locale.US)+"\n"+pronos[0]+"%");
            tvg.setGravity(Gravity.CENTER);
            if(activ) { //Solo se permite el voto si se está registrado en aplicación, no se ha votado aun y el partido no ha terminadoa
                // Each tap sends one vote post; nothing here disables the button between the tap
                // and the reload, so repeated taps send repeated posts.
                tvg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject data_post = new JSONObject();
                        try {
                            data_post.put("id", PartidoActivity.idPartido);
                            // Option codes are 1 for home, 0 for draw and 2 for away, so they do
                            // not follow the left-to-right order of the buttons.
                            data_post.put("opcion", 1);
                            data_post.put("deviceRegId",PartidoActivity.regId);
                        } catch (JSONException e){}
                        // reloadFragment runs whatever boolean the callback receives, so the tab
                        // is rebuilt after both an accepted vote and a rejected one.
                        ApiClient.postVoto(fragment.getActivity(), fragment.rootView, data_post, new VotoResponseCallback() {
                            @Override
                            public void response(boolean voto) {
                                fragment.reloadFragment();
                            }
                        });
                    }
                });
            }

            // Draw button, shown in the middle with pronos[1]; it follows the same enable rule and
            // sends option 0.
            TextView tve = new TextView(this.fragment.getActivity());
            if(activ) {
                tve.setBackgroundResource(R.drawable.bg_button_prediction);
            }
            tve.setPadding(PartidoActivity.dp15, PartidoActivity.dp15/2, PartidoActivity.dp15, PartidoActivity.dp15/2);
            tve.setTextColor(this.fragment.getResources().getColor(R.color.text_primary));
            tve.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tve.setTypeface(PartidoActivity.tfNormal);
            tve.setText(this.fragment.getString(R.string.empate).toUpperCase(Locale.US)+"\n"+pronos[1]+"%");
            tve.setGravity(Gravity.CENTER);
            if(activ) {
                tve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject data_post = new JSONObject();
                        try {
                            data_post.put("id", PartidoActivity.idPartido);
                            data_post.put("opcion", 0);
                            data_post.put("deviceRegId",PartidoActivity.regId);
                        } catch (JSONException e){}
                        ApiClient.postVoto(fragment.getActivity(), fragment.rootView, data_post, new VotoResponseCallback() {
                            @Override
                            public void response(boolean voto) {
                                fragment.reloadFragment();
                            }
                        });
                    }
                });
            }

            // Away button, shown on the right with pronos[2]; it follows the same enable rule.
            TextView tvp = new TextView(this.fragment.getActivity());
            if(activ) {
                tvp.setBackgroundResource(R.drawable.bg_button_prediction);
            }
            tvp.setPadding(PartidoActivity.dp15, PartidoActivity.dp15/2, PartidoActivity.dp15, PartidoActivity.dp15/2);
            tvp.setTextColor(this.fragment.getResources().getColor(R.color.text_primary));
            tvp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvp.setTypeface(PartidoActivity.tfNormal);
            tvp.setText(this.fragment.getString(R.string.visitante).toUpperCase(Locale.US)+"\n"+pronos[2]+"%");
            tvp.setGravity(Gravity.CENTER);
            if(activ) {
                tvp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject data_post = new JSONObject();
                        try {
                            data_post.put("id", PartidoActivity.idPartido);
                            // Option 2 marks the visiting team, matching the third chart column.
                            data_post.put("opcion", 2);
                            data_post.put("deviceRegId",PartidoActivity.regId);
                        } catch (JSONException e){}
                        ApiClient.postVoto(fragment.getActivity(), fragment.rootView, data_post, new VotoResponseCallback() {
                            @Override
                            public void response(boolean voto) {
                                fragment.reloadFragment();
                            }
                        });
                    }
                });
            }

            // Buttons are added in the same home, draw, away order as the chart columns, so each
            // sits under its own bar.
            barProno.addView(tvg, layoutParamsBarL);
            barProno.addView(tve, layoutParamsBarL);
            barProno.addView(tvp, layoutParamsBarL);

            // Final display order: prediction header, chart, vote row, info header, info card,
            // coaches card and form card, followed by the standings when it is shown. This differs
            // from the order in which they were built.
            ll_informacion.addView(tv_prono);
            ll_informacion.addView(relativeLayout_prono, layoutParams_card);
            ll_informacion.addView(barProno,layoutParams_prono);
            ll_informacion.addView(textView);
            ll_informacion.addView(relativeLayout, layoutParams_card);
            ll_informacion.addView(relativeLayout_e, layoutParams_card);
            ll_informacion.addView(relativeLayout_forma, layoutParams_card);

            // The standings table is shown only when both league positions are non-empty.
            boolean mostrar_tabla = true;
            if (posicion_local.equals("") || posicion_visitante.equals("")) {
                mostrar_tabla = false;
            }
            if (mostrar_tabla) {
                // Flag URLs are the shared image base URL followed by each team's flag value taken
                // from the static match object; home goes in row 1 unless the swap below applies.
                String bandera_l = PartidoActivity.url_imagenes + PartidoActivity.partido.getBandera_local();
                String nombre_l = PartidoActivity.partido.getLocal();
                String puntos_l = puntos_local + " " + this.fragment.getString(R.string.puntos);
                String bandera_v = PartidoActivity.url_imagenes + PartidoActivity.partido.getBandera_visitante();
                String nombre_v = PartidoActivity.partido.getVisitante();
                String puntos_v = puntos_visitante + " " + this.fragment.getString(R.string.puntos);

                // The better placed team goes in the first row
                if (Integer.parseInt(posicion_visitante) < Integer.parseInt(posicion_local)) {
                    // Example: home in 5th place and visitor in 2nd place gives 2 < 5, so flag,
                    // name and points are swapped and row 1 shows the visitor with position 2.
                    bandera_v = PartidoActivity.url_imagenes + PartidoActivity.partido.getBandera_local();
                    nombre_v = PartidoActivity.partido.getLocal();
                    puntos_v = puntos_local + " " + this.fragment.getString(R.string.puntos);
                    bandera_l = PartidoActivity.url_imagenes + PartidoActivity.partido.getBandera_visitante();
                    nombre_l = PartidoActivity.partido.getVisitante();
                    puntos_l = puntos_visitante + " " + this.fragment.getString(R.string.puntos);
                    // The positions are swapped as well, so that each row's badge matches the team
                    // shown in that row.
                    String p_a = posicion_visitante;
                    posicion_visitante = posicion_local;
                    posicion_local = p_a;
                }

                TextView textView_clasificacion = new TextView(this.fragment.getActivity());
                textView_clasificacion.setText(R.string.clasificacion);
                textView_clasificacion.setTypeface(PartidoActivity.tfBold);
                textView_clasificacion.setTextColor(this.fragment.getResources().getColor(R.color.colorCard));
                textView_clasificacion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                textView_clasificacion.setBackgroundResource(R.drawable.abc_ab_bottom_solid_dark_holo);
                textView_clasificacion.setPadding(PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15, PartidoActivity.dp15);


                // Columns are position badge (0), flag (1), name (2) and points (3).
                TableLayout tableLayout = new TableLayout(this.fragment.getActivity());
                // Column 2, the team name, stretches to take the spare width and may shrink, so a
                // long name gives up space instead of pushing the points column out of the row.
                tableLayout.setColumnShrinkable(2, true);
                tableLayout.setColumnStretchable(2, true);

                // Row 1 holds the better-placed team and has a white background, while row 2 is
                // light grey.
                TableRow tableRow1 = new TableRow(this.fragment.getActivity());
                tableRow1.setBackgroundColor(Color.parseColor("#ffffff"));
                tableRow1.setPadding(0, PartidoActivity.dp10, 0, PartidoActivity.dp10);

                // A fixed dp10 * 3 square for the position badge, with dp15 left margin and half
                // of dp10 right margin.
                TableRow.LayoutParams tableRowParams1 = new TableRow.LayoutParams(PartidoActivity.dp10 * 3, PartidoActivity.dp10 * 3);
                tableRowParams1.gravity = Gravity.CENTER_VERTICAL;
                tableRowParams1.setMargins(PartidoActivity.dp15, 0, PartidoActivity.dp10 / 2, 0);

                TextView tv_posicion_1 = new TextView(this.fragment.getActivity());
                tv_posicion_1.setGravity(Gravity.CENTER);
                tv_posicion_1.setLayoutParams(tableRowParams1);
                tv_posicion_1.setTypeface(PartidoActivity.tfNumeros);
                tv_posicion_1.setBackgroundResource(R.drawable.bg_clasificacion_1);
                // posicion_local holds whichever position belongs in row 1 after the swap, not
                // necessarily the home team's position.
                tv_posicion_1.setText(posicion_local + "");
                tv_posicion_1.setTextColor(Color.WHITE);
                tv_posicion_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                TableRow.LayoutParams params_logo_1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                params_logo_1.gravity = Gravity.CENTER_VERTICAL;
                params_logo_1.setMargins(0, 0, PartidoActivity.dp10 / 2, 0);
                ImageView iv_logo_1 = new ImageView(this.fragment.getActivity());
                // Picasso loads the flag asynchronously and resizes it to the same square as the
                // badge, so the row does not wait for the image.
                Picasso.with(this.fragment.getActivity()).load(bandera_l)
                        .resize(PartidoActivity.dp10 * 3, PartidoActivity.dp10 * 3)
                        .into(iv_logo_1);

                TableRow.LayoutParams params_nombre_1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                params_nombre_1.gravity = Gravity.CENTER_VERTICAL;

                TextView tv_nombre_1 = new TextView(this.fragment.getActivity());
                tv_nombre_1.setGravity(Gravity.CENTER_VERTICAL);
                tv_nombre_1.setTypeface(PartidoActivity.tfNormal);
                tv_nombre_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                // A single line with marquee ellipsize keeps the row height fixed when a team name
                // is too long for column 2.
                tv_nombre_1.setSingleLine();
                tv_nombre_1.setMaxLines(1);
                tv_nombre_1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tv_nombre_1.setText(nombre_l);
                // This later call overrides the 14sp set above, so names are shown at 15sp.
                tv_nombre_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                TableRow.LayoutParams params_puntos_1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                params_puntos_1.gravity = Gravity.CENTER_VERTICAL;
                TextView tv_puntos_1 = new TextView(this.fragment.getActivity());
                tv_puntos_1.setGravity(Gravity.CENTER_VERTICAL);
                tv_puntos_1.setLayoutParams(tableRowParams1);
                tv_puntos_1.setTypeface(PartidoActivity.tfNormal);
                tv_puntos_1.setPadding(PartidoActivity.dp10 / 2, PartidoActivity.dp10, PartidoActivity.dp15, PartidoActivity.dp10);
                tv_puntos_1.setTextColor(this.fragment.getResources().getColor(R.color.text_primary));
                tv_puntos_1.setText(puntos_l);
                tv_puntos_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                // Second row: the other team, with the bg_clasificacion_2 badge background and a
                // grey row background.
                TableRow tableRow2 = new TableRow(this.fragment.getActivity());
                tableRow2.setBackgroundColor(Color.parseColor("#f2f2f2"));
                tableRow2.setPadding(0, PartidoActivity.dp10, 0, PartidoActivity.dp10);

                // Same square and margins as the badge in the first row, so that both badges line
                // up in column 0.
                TableRow.LayoutParams tableRowParams2 = new TableRow.LayoutParams(PartidoActivity.dp10 * 3, PartidoActivity.dp10 * 3);
                tableRowParams2.gravity = Gravity.CENTER_VERTICAL;
                tableRowParams2.setMargins(PartidoActivity.dp15, 0, PartidoActivity.dp10 / 2, 0);

                // tv_posicion_2 uses the numeric typeface, like the first badge.
                TextView tv_posicion_2 = new TextView(this.fragment.getActivity());
                tv_posicion_2.setTypeface(PartidoActivity.tfNumeros);
                tv_posicion_2.setGravity(Gravity.CENTER);
                tv_posicion_2.setLayoutParams(tableRowParams2);
                tv_posicion_2.setBackgroundResource(R.drawable.bg_clasificacion_2);
                tv_posicion_2.setText(posicion_visitante);
                tv_posicion_2.setTextColor(Color.WHITE);
                tv_posicion_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                TableRow.LayoutParams params_logo_2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                params_logo_2.gravity = Gravity.CENTER_VERTICAL;
                params_logo_2.setMargins(0, 0, PartidoActivity.dp10 / 2, 0);
                ImageView iv_logo_2 = new ImageView(this.fragment.getActivity());
                // Flag for the second row, loaded and resized in the same way as the first.
                Picasso.with(this.fragment.getActivity()).load(bandera_v)
                        .resize(PartidoActivity.dp10 * 3, PartidoActivity.dp10 * 3)
                        .into(iv_logo_2);

                TableRow.LayoutParams params_nombre_2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                params_nombre_2.gravity = Gravity.CENTER_VERTICAL;

                TextView tv_nombre_2 = new TextView(this.fragment.getActivity());
                tv_nombre_2.setGravity(Gravity.CENTER_VERTICAL);
                tv_nombre_2.setTypeface(PartidoActivity.tfNormal);
                tv_nombre_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                tv_nombre_2.setSingleLine();
                tv_nombre_2.setMaxLines(1);
                tv_nombre_2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tv_nombre_2.setText(nombre_v);
                // Overrides the 14sp set above, matching the name in the first row.
                tv_nombre_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                TableRow.LayoutParams params_puntos_2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                params_puntos_2.gravity = Gravity.CENTER_VERTICAL;
                TextView tv_puntos_2 = new TextView(this.fragment.getActivity());
                tv_puntos_2.setGravity(Gravity.CENTER_VERTICAL);
                tv_puntos_2.setLayoutParams(tableRowParams1);
                tv_puntos_2.setPadding(PartidoActivity.dp10 / 2, PartidoActivity.dp10, PartidoActivity.dp15, PartidoActivity.dp10);
                tv_puntos_2.setTextColor(this.fragment.getResources().getColor(R.color.text_primary));
                tv_puntos_2.setTypeface(PartidoActivity.tfNormal);
                tv_puntos_2.setText(puntos_v);
                tv_puntos_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                // Each row receives its four cells in the column order that
                // setColumnStretchable(2) relies on: badge, flag, name, points.
                tableRow1.addView(tv_posicion_1, tableRowParams1);
                tableRow1.addView(iv_logo_1, params_logo_1);

                tableRow1.addView(tv_nombre_1, params_nombre_1);

                tableRow1.addView(tv_puntos_1, params_puntos_1);


                tableRow2.addView(tv_posicion_2, tableRowParams2);
                tableRow2.addView(iv_logo_2, params_logo_2);

                tableRow2.addView(tv_nombre_2, params_nombre_2);

                tableRow2.addView(tv_puntos_2, params_puntos_2);

                // The better-placed row goes first in the table.
                tableLayout.addView(tableRow1);
                tableLayout.addView(tableRow2);

                // Header and table are appended after the form card, making them the last items in
                // the tab.
                ll_informacion.addView(textView_clasificacion);
                ll_informacion.addView(tableLayout);
            }
            // Reached only when nothing above threw, so loadMainData never receives a record whose
            // tab failed to build.
            if (this.loadMain) {
                PartidoActivity.loadMainData(registro);
            }
        } catch (JSONException e) {
            // Any missing required key ends up here; the stack trace is logged and a short toast
            // tells the user that the data could not be read.
            e.printStackTrace();
            Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.json_error), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Other failures are only logged. If one occurs after the container was cleared but
            // before the cards were added, the tab stays blank with its progress bar hidden.
            e.printStackTrace();
        }
    }
}
