package com.briberex.co.helpers;

import android.content.Context;

import com.briberex.co.R;
import com.briberex.co.model.Competicion;
import com.briberex.co.model.Config;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {

	/**
	 * Titles of the drawer's fixed slots, indexed by slot: 0 portada, 1 alertas, 2 noticias.
	 */
	public static final int[] TITULOS = { R.string.titulo_portada, R.string.titulo_alertas, R.string.titulo_noticias };

	// Generated ids stay below 0x00FFFFFF, so they never clash with aapt's ids (0x7f......).
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Config stored by the launcher in "<package>.datos" under "config". Reads local storage only.
	 */
	public static Config getConfig(Context context) throws IOException {
		String datos = context.getSharedPreferences(context.getPackageName() + ".datos",
				Context.MODE_PRIVATE).getString("config", null);
		if (datos == null) {
			throw new IOException("No hay configuración guardada");
		}
		try {
			return (Config) ObjectSerializer.deserialize(datos);
		} catch (ClassCastException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Competition of the config with that id, null when there is none.
	 */
	public static Competicion getCompeticion(Config config, int id) {
		for (Competicion competicion : config.getCompeticiones()) {
			if (competicion.getId() == id) {
				return competicion;
			}
		}
		return null;
	}

	public static int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1;
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	public static String capitalize(String texto) {
		if (texto == null || texto.isEmpty()) {
			return texto;
		}
		return texto.substring(0, 1).toUpperCase() + texto.substring(1);
	}

	public static String[] reverse(String[] array) {
		String[] reverso = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			reverso[i] = array[array.length - 1 - i];
		}
		return reverso;
	}

	/**
	 * Winner of a result "local-visitante": 1 home win, 0 draw, 2 away win, -1 when it is not a
	 * result (e.g. "" before kick-off).
	 */
	public static int getGanador(String resultado) {
		try {
			String[] goles = resultado.split("-");
			int local = Integer.parseInt(goles[0].trim());
			int visitante = Integer.parseInt(goles[1].trim());
			if (local > visitante) {
				return 1;
			} else if (local < visitante) {
				return 2;
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The text URL-encoded as UTF-8, so a zone name such as "GMT+05:00" keeps its plus sign in a
	 * query; unchanged if the encoding were missing.
	 */
	public static String codificar(String texto) {
		try {
			return URLEncoder.encode(texto, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return texto;
		}
	}
}
