/*
 * Shows one match card built from a Partido and an optional goal list passed in the launching
 * Intent, and lets the user share a screenshot of that card. onCreate sets the picture directory
 * and the typefaces, reads the extras and, when a match is present, calls loadUI. loadUI fills in
 * the flags, the goal lines for each side, the team names and a detail and score pair chosen by
 * the match state. It also wires the share icon to compartir, which captures the window with
 * takeScreenShot, writes it with savePic and opens a share chooser. The directory, typefaces,
 * match, goals and icons are static, so each onCreate and loadUI overwrites what earlier instances
 * set.
 */
package com.briberex.co.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberex.co.R;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Evento;
import com.briberex.co.model.Partido;
import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ShareActivity extends Activity {

	/**
	 * Built in onCreate with a trailing slash, so compartir can append a bare file name to it.
	 */
	static String directorio;
	private Context context;
	Activity activity;
	private static Typeface tfNumeros;
	private static Typeface tfNormal;
	private static Typeface tfBold;
	private static Typeface iconFont;
	static Partido partido;
	/**
	 * onCreate empties this list first and replaces it with the "goles" extra only when the match
	 * state is non-empty. Otherwise it stays empty and loadUI draws no goal lines.
	 */
	private static ArrayList<Evento> goles = new ArrayList<Evento>();

	/**
	 * Assigned in loadUI, so compartir depends on loadUI having run first.
	 */
	static TextView iconoAtras, iconoCompartir;

	/**
	 * The icons are hidden before the capture so they do not appear in the shared image. The
	 * capture itself is posted, so it runs after the click handler has returned.
	 */
	final void compartir(final int idPartido) {
		iconoCompartir.setVisibility(View.GONE);
		iconoAtras.setVisibility(View.GONE);

		// The Handler is bound to the calling thread's looper, which is the UI thread when this is
		// called from the click listener.
		final Handler mHandler = new Handler();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// directorio ends with "/", so match id 42 gives ".../42.png", the same file the
				// share Uri points at.
				String tmpfilename = idPartido + ".png";
				String filename = directorio + tmpfilename;
				File dir = new File(directorio);
				if (!dir.exists()) {
					// mkdirs also creates a missing Pictures folder; a failure shows in savePic.
					dir.mkdirs();
				}

				Bitmap bitmap = takeScreenShot(activity);
				boolean guardado = savePic(bitmap, filename);

				// The icons come back whether or not the file was written.
				iconoCompartir.setVisibility(View.VISIBLE);
				iconoAtras.setVisibility(View.VISIBLE);
				// Without the file there is nothing to share.
				if (!guardado)
					return;

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("image/png");
				// The file Uri points at the PNG that savePic just wrote.
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(directorio, tmpfilename)));
				// The share text fills two placeholders of a string resource: another string
				// resource and a store link built from this app's package name.
				sendIntent.putExtra(
						Intent.EXTRA_TEXT,
						String.format(getString(R.string.compartir_resultados),
								getString(R.string.url_rfef),
								"http://play.google.com/store/apps/details?id=" + getPackageName()));
				startActivity(Intent.createChooser(sendIntent, getString(R.string.enviar)));

			}
		});
	}

	/**
	 * Reads the static partido, which must be non-null; onCreate only calls this method after
	 * checking that.
	 */
	private void loadUI() {
		ImageView bandera_local = (ImageView) findViewById(R.id.bandera_local);
		ImageView bandera_visitante = (ImageView) findViewById(R.id.bandera_visitante);

		// Utils.getConfig can throw IOException, and in that case both flags stay empty.
		try {
			String url_imagenes = Utils.getConfig(this).getUrl_imagenes();
			Picasso.with(context).load(url_imagenes + partido.getBandera_local()).into(bandera_local);
			Picasso.with(context).load(url_imagenes + partido.getBandera_visitante()).into(bandera_visitante);
		} catch (IOException e) {

		}

		LinearLayout goles_local = (LinearLayout) findViewById(R.id.goles_local);
		LinearLayout goles_visitante = (LinearLayout) findViewById(R.id.goles_visitante);
		// Clearing first keeps a repeated call from doubling the goal lines.
		goles_local.removeAllViews();
		goles_visitante.removeAllViews();
		if (goles != null && goles.size() > 0) {
			for (int i = 0; i < goles.size(); i++) {
				Evento gol = goles.get(i);
				TextView goles_txt = new TextView(context);
				goles_txt.setTypeface(tfNormal);
				goles_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				goles_txt.setTextColor(Color.parseColor("#ffffff"));
				goles_txt.setSingleLine();
				goles_txt.setMaxLines(1);
				goles_txt.setEllipsize(TextUtils.TruncateAt.END);
				goles_txt.setText(gol.getObjeto());

				// A destino of 0 goes to the left-aligned home column and 1 to the right-aligned
				// away column. Any other value is dropped.
				if (gol.getDestino() == 0) {
					goles_txt.setGravity(Gravity.LEFT);
					goles_local.addView(goles_txt);
				} else if (gol.getDestino() == 1) {
					goles_txt.setGravity(Gravity.RIGHT);
					goles_visitante.addView(goles_txt);
				}
			}
		}

		TextView nombre_local = (TextView) findViewById(R.id.nombre_local);
		TextView nombre_visitante = (TextView) findViewById(R.id.nombre_visitante);
		TextView resultado = (TextView) findViewById(R.id.resultado);
		TextView detalle_resultado = (TextView) findViewById(R.id.detalle_resultado);

		// The icons are looked up only here, so they stay null if onCreate received no match.
		iconoAtras = (TextView) findViewById(R.id.atras);
		iconoCompartir = (TextView) findViewById(R.id.compartir);

		iconoAtras.setTypeface(iconFont);
		iconoCompartir.setTypeface(tfNormal);
		iconoAtras.setText(getString(R.string.icon_back));
		iconoCompartir.setText(getString(R.string.icon_share));

		iconoAtras.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		iconoCompartir.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				compartir(partido.getId_partido());
			}
		});

		nombre_local.setTypeface(tfBold);
		nombre_visitante.setTypeface(tfBold);
		resultado.setTypeface(tfNumeros);
		detalle_resultado.setTypeface(tfNormal);

		nombre_local.setText(partido.getLocal());
		nombre_visitante.setText(partido.getVisitante());

		// The state is compared without regard to case. Any of the three "finished" spellings
		// shows the competition and the score. "iniciado" shows the current minute, so 67 becomes
		// "67'". Any other state shows the date and the converted kick-off time in the score slot.
		String estado = partido.getEstado();
		if (estado.equalsIgnoreCase("fin.") || estado.equalsIgnoreCase("fin")
				|| estado.equalsIgnoreCase("finalizado")) {
			detalle_resultado.setText(partido.getCompeticion());
			resultado.setText(partido.getResultado());
		} else if (estado.equalsIgnoreCase("iniciado")) {
			detalle_resultado.setText(partido.getMinuto_actual() + "'");
			resultado.setText(partido.getResultado());
		} else {

			// For example "2014-06-12" is parsed with the fixed pattern and shown in the device's
			// medium date style. If parsing fails, the raw string is shown instead.
			DateFormat f1 = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
			String fecha_a_mostrar = null;
			try {
				SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Date dia = formatoDelTexto.parse(partido.getFecha());
				fecha_a_mostrar = f1.format(dia);
			} catch (ParseException e) {
				fecha_a_mostrar = partido.getFecha();
			}
			detalle_resultado.setText(fecha_a_mostrar);

			String horaCambiada = partido.getHora();
			try {
				// Kick-off time is given in Madrid time; show it in the device's time zone
				String hora = partido.getHora();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
				// The time is parsed with the match's date, so each zone's offset for that day
				// applies: "20:45" Madrid in July shows as "18:45" on a UTC device. If parsing
				// fails, the raw time is shown.
				Date date = sdf.parse(partido.getFecha() + " " + hora);

				TimeZone tz = TimeZone.getDefault();

				SimpleDateFormat shf = new SimpleDateFormat("HH:mm", Locale.US);
				shf.setTimeZone(tz);
				horaCambiada = shf.format(date);
			} catch (ParseException e) {
				// On failure horaCambiada still holds the unconverted time.
				e.printStackTrace();

			}

			resultado.setText(horaCambiada);
		}

	}

	/** Whether the file was written. */
	static boolean savePic(Bitmap bitmap, String strFileName) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
				return true;
			}
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				fos.close();
			} catch (IOException e2) {
			}
		}
		return false;
	}

	@SuppressLint("NewApi")
	static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int width;
		int height;

		// Display.getSize exists from API 13 on; older devices use the deprecated width and height
		// getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			Display display = activity.getWindowManager().getDefaultDisplay();
			width = display.getWidth(); // deprecated
			height = display.getHeight(); // deprecated
		}

		// createBitmap makes its own bitmap before the cache is destroyed on the next line.
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height - statusBarHeight);
		view.destroyDrawingCache();
		return b;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);
		activity = this;

		context = getApplicationContext();
		// For example "/storage/emulated/0/Pictures/com.briberex.co/".
		directorio = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/"
				+ getPackageName() + "/";

		// The typefaces are loaded again from assets on every onCreate and replace the shared
		// static ones.
		iconFont = Typeface.createFromAsset(getAssets(), "fonts/Linearicons.ttf");
		tfNumeros = Typeface.createFromAsset(getAssets(), "fonts/NOVECENTOWIDE-MEDIUM.ttf");
		tfNormal = Typeface.createFromAsset(getAssets(), "fonts/campton_light.ttf");
		tfBold = Typeface.createFromAsset(getAssets(), "fonts/campton_bold.ttf");

		// The list is cleared before the extras are read, so goals from a previous match do not
		// carry over.
		if (goles != null)
			goles.clear();

		partido = (Partido) getIntent().getSerializableExtra("partido");
		if (partido != null) {
			// An empty state skips the goal extra, so the list stays empty.
			if (!partido.getEstado().equals("")) {
				goles = (ArrayList<Evento>) getIntent().getSerializableExtra("goles");
			}

			loadUI();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The tracker's activityStart and activityStop calls are paired with onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
