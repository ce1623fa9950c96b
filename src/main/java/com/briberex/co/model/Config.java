/*
 * Serializable settings bundle holding a version number, lists of Equipo and Competicion, three
 * URL strings, two long timing values, two publi strings and a desarrollador string. Values go in
 * through the constructor or setters and come back out unchanged, with no checks or conversion in
 * between.
 */
package com.briberex.co.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Config implements Serializable{
	
	/**
	 * Fixed stream identifier: Java serialization rejects a stored Config whose identifier
	 * differs, so changing this value makes earlier written instances unreadable.
	 */
	private static final long serialVersionUID = -654329073487512388L;
	
	private int version;
	/**
	 * Not a constructor argument, so it stays null until setEquipos is called.
	 */
	private ArrayList<Equipo> equipos;
	private ArrayList<Competicion> competiciones;
	private String url_noticia;
	private String url_imagenes;
	private String url_noticias;
	private long tiempo_publi;
	/**
	 * Also not a constructor argument; it reads 0 until setTiempo_publi2 runs.
	 */
	private long tiempo_publi2;
	private String publi1;
	private String publi2;
	private String desarrollador;
	
	/**
	 * Parameter order differs from field order, with tiempo_publi before the publi strings and
	 * url_imagenes before url_noticia, so positional callers must follow this signature and not
	 * the field list. Several String parameters sit next to each other, so swapped arguments still
	 * compile.
	 */
	public Config(int version, long tiempo_publi, String publi1, String publi2, ArrayList<Competicion> competiciones, String url_imagenes, String url_noticia, String url_noticias, String desarrollador) {
		this.version = version;
		this.tiempo_publi = tiempo_publi;
		this.publi1 = publi1;
		this.publi2 = publi2;
		this.competiciones = competiciones;
		this.url_imagenes = url_imagenes;
		this.url_noticia = url_noticia;
		this.url_noticias = url_noticias;
		this.desarrollador = desarrollador;
	}

	/**
	 * Static accessor for the stream identifier; it needs no instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * Returns the stored list itself, so a caller that mutates it changes this Config.
	 */
	public ArrayList<Competicion> getCompeticiones() {
		return competiciones;
	}

	public String getDesarrollador() {
		return desarrollador;
	}

	public ArrayList<Equipo> getEquipos() {
		return equipos;
	}

	public String getPubli1() {
		return publi1;
	}

	public String getPubli2() {
		return publi2;
	}

	public long getTiempo_publi() {
		return tiempo_publi;
	}

	public long getTiempo_publi2() {
		return tiempo_publi2;
	}

	public String getUrl_imagenes() {
		return url_imagenes;
	}

	public String getUrl_noticia() {
		return url_noticia;
	}

	public String getUrl_noticias() {
		return url_noticias;
	}

	public int getVersion() {
		return version;
	}

	public void setCompeticiones(ArrayList<Competicion> competiciones) {
		this.competiciones = competiciones;
	}

	public void setDesarrollador(String desarrollador) {
		this.desarrollador = desarrollador;
	}

	public void setEquipos(ArrayList<Equipo> equipos) {
		this.equipos = equipos;
	}

	public void setPubli1(String publi1) {
		this.publi1 = publi1;
	}

	public void setPubli2(String publi2) {
		this.publi2 = publi2;
	}

	public void setTiempo_publi(long tiempo_publi) {
		this.tiempo_publi = tiempo_publi;
	}

	public void setTiempo_publi2(long tiempo_publi2) {
		this.tiempo_publi2 = tiempo_publi2;
	}

	public void setUrl_imagenes(String url_imagenes) {
		this.url_imagenes = url_imagenes;
	}

	public void setUrl_noticia(String url_noticia) {
		this.url_noticia = url_noticia;
	}

	public void setUrl_noticias(String url_noticias) {
		this.url_noticias = url_noticias;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
