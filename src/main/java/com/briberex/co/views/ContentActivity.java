/*
 * Shows one news item's title, formatted date, image and HTML body. onCreate either takes the
 * Entrada handed over in the intent and calls loadUI at once, or builds a URL from the stored
 * config and "idPost". In that case readPost runs on a background AsyncTask and loadUI follows on
 * the UI thread. loadUI needs both entrada and the inflated layout. The action bar always shows
 * the news slot's title in the light font, and analytics tracking follows onStart and onStop.
 */
package com.briberex.co.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briberex.co.R;
import com.briberex.co.helpers.CustomTypefaceSpan2;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Entrada;
import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One news item: the Entrada passed as "entrada", or the post "idPost" read from the config's
 * url_noticia (RSS with a single item).
 */
public class ContentActivity extends ActionBarActivity {
	/**
	 * The item that loadUI shows, set from the intent or from the background result.
	 */
	Entrada entrada;
	Context context;

	final void loadUI() {
		findViewById(R.id.progress).setVisibility(View.GONE);

		Typeface light = Typeface.createFromAsset(getAssets(), "fonts/campton_light.ttf");
		Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/campton_bold.ttf");

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setTypeface(bold);
		titulo.setText(entrada.getTitle());

		// The pubDate is reformatted to day/month/year and time, joined by the literal " a las ".
		// Locale.US lets English day and month names parse on any device, and if parsing fails the
		// raw string is shown.
		String fecha = entrada.getDate();
		try {
			Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(fecha);
			fecha = new SimpleDateFormat("dd/MM/yyyy' a las 'HH:mm", Locale.US).format(date);
		} catch (Exception e) {
		}
		TextView tvFecha = (TextView) findViewById(R.id.fecha);
		tvFecha.setTypeface(light);
		tvFecha.setText(fecha);

		ImageView imagen = (ImageView) findViewById(R.id.imagen);
		// An empty image shows the app logo, and an image URL that fails to load falls back to the
		// same logo.
		if (!entrada.getImage().isEmpty()) {
			Picasso.with(context).load(entrada.getImage()).error(R.drawable.ic_logo_briberex).into(imagen);
		} else {
			Picasso.with(context).load(R.drawable.ic_logo_briberex).into(imagen);
		}

		WebView contenido = (WebView) findViewById(R.id.contenido);
		// The item's link is the base URL, so relative links and images in the HTML resolve
		// against the article.
		contenido.loadDataWithBaseURL(entrada.getLink(), entrada.getContent(), "text/html", "UTF-8", null);
	}

	/**
	 * Reads the first item of the RSS at url, with the tags FeedFragment reads. Runs off the UI
	 * thread; null when the post can't be read.
	 */
	static Entrada readPost(String url) {
		// Any network or parse failure is logged and gives null, which onPostExecute reports with
		// a toast.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			InputStream inputStream = new URL(url).openConnection().getInputStream();
			xpp.setInput(inputStream, "UTF-8");

			String title = "", desc = "", link = "", content = "", date = "", img = "";
			// Tags before the first item, such as the channel's own title and link, are ignored.
			boolean beginItem = false;
			int event = xpp.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("item")) {
					beginItem = true;
				} else if (event == XmlPullParser.START_TAG && beginItem) {
					String tag = xpp.getName();
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the loop's next() carries on after it.
					if (tag.equalsIgnoreCase("title")) title = xpp.nextText();
					else if (tag.equalsIgnoreCase("link")) link = xpp.nextText();
					else if (tag.equalsIgnoreCase("description")) desc = xpp.nextText();
					else if (tag.equalsIgnoreCase("content:encoded")) content = xpp.nextText();
					else if (tag.equalsIgnoreCase("image")) img = xpp.nextText();
					else if (tag.equalsIgnoreCase("pubDate")) date = xpp.nextText();
				} else if (event == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
					// Returns at the end of the first item, so later items are never read.
					inputStream.close();
					return new Entrada(title, desc, link, content, date, img);
				}
				event = xpp.next();
			}
			inputStream.close();
		} catch (Exception e) {
			Log.e("Footbup Colombia", e.toString());
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);

		context = getApplicationContext();

		final ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setElevation(0);
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/campton_light.ttf");
		SpannableString s = new SpannableString(getString(Utils.TITULOS[2]));
		s.setSpan(new CustomTypefaceSpan2("", tf), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ab.setTitle(s);

		// An entry from the grid is shown straight away; a notice's "idPost" is fetched first.
		entrada = (Entrada) getIntent().getSerializableExtra("entrada");
		if (entrada != null) {
			loadUI();
		} else {
			try {
				// getIntExtra gives 0 when "idPost" is missing, and the id is appended to the
				// url_noticia prefix. A config that can't be read ends in the catch below, which
				// only hides the progress bar.
				final String url = Utils.getConfig(this).getUrl_noticia() + getIntent().getIntExtra("idPost", 0);
				new AsyncTask<Void, Void, Entrada>() {
					@Override
					protected Entrada doInBackground(Void... voids) {
						return readPost(url);
					}

					@Override
					protected void onPostExecute(Entrada result) {
						// onPostExecute runs on the UI thread, so loadUI may touch views here.
						if (result != null) {
							entrada = result;
							loadUI();
						} else {
							findViewById(R.id.progress).setVisibility(View.GONE);
							Toast.makeText(context, R.string.no_interent, Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
			} catch (Exception e) {
				findViewById(R.id.progress).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts like the back button; other items are left unhandled.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
