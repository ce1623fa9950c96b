/*
 * Serializable record with ids, team strings, and result, state, date and time text, plus nested
 * collections. These are an Evento list, local and visitante Jugador lists, and enfrentamientos,
 * an insertion-ordered map from a string key to lists of other Partido objects. Four constructors
 * fill different subsets, and setters fill the rest. The three lists and the map start as empty
 * collections at declaration, so they are non-null unless a constructor or setter replaces them.
 * The second constructor assigns eventos directly and so can store null.
 */
package com.briberex.co.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Partido implements Serializable {
	
	/**
	 * Fixed stream identifier; changing it makes earlier serialized Partido objects unreadable.
	 */
	private static final long serialVersionUID = 2854066365157854389L;
	
	private int id_partido;
	private int jornada;
	private String local;
	private String visitante;
	private String resultado;
	private String estado;
	private String fecha;
	private String hora;
	private String bandera_local;
	private String bandera_visitante;
	/**
	 * Field initializers run before every constructor body, so these collections exist even when a
	 * short constructor builds the object.
	 */
	private ArrayList<Evento> eventos = new ArrayList<>();
	private ArrayList<Jugador> jugadoresLocal = new ArrayList<>();
	private ArrayList<Jugador> jugadoresVisitante = new ArrayList<>();
	/**
	 * LinkedHashMap iterates keys in the order they were first put, and putting an existing key
	 * again replaces its list while keeping its position. Serializing a Partido also serializes
	 * every nested Partido reachable through these lists.
	 */
	private LinkedHashMap<String, ArrayList<Partido>> enfrentamientos = new LinkedHashMap<>();
	/**
	 * No constructor takes this value; only setId_competicion assigns it, so otherwise it reads 0.
	 */
	private int id_competicion;
	private String minuto_actual;
	private String estadio;
	private String foto_estadio;
	/**
	 * canalesTV is filled only by its setter.
	 */
	private String canalesTV;
	private String competicion;
	/**
	 * separator and removeAlert are set only through their setters and are false by default.
	 */
	private boolean separator;
	private boolean removeAlert;

	/**
	 * Arguments run resultado, fecha, hora, estado, then the two bandera strings. Several String
	 * parameters sit side by side, so swapping them does not cause a compile error.
	 */
	public Partido(int id_partido, int jornada, String local, String visitante, String resultado, String fecha, String hora, String estado, String bandera_local, String bandera_visitante){
		this.id_partido = id_partido;
		this.jornada = jornada;
		this.local = local;
		this.visitante = visitante;
		this.resultado = resultado;
		this.fecha = fecha;
		this.hora = hora;
		this.estado = estado;
		this.bandera_local = bandera_local;
		this.bandera_visitante = bandera_visitante;
	}

	/**
	 * Takes the same first ten arguments as the constructor above and adds minuto_actual, estadio,
	 * foto_estadio and eventos. The passed list replaces the empty default, so passing null makes
	 * getEventos return null.
	 */
	public Partido(int id_partido, int jornada, String local, String visitante, String resultado, String fecha, String hora, String estado, String bandera_local, String bandera_visitante, String minuto_actual, String estadio, String foto_estadio, ArrayList<Evento> eventos){
		this.id_partido = id_partido;
		this.jornada = jornada;
		this.local = local;
		this.visitante = visitante;
		this.resultado = resultado;
		this.fecha = fecha;
		this.hora = hora;
		this.estado = estado;
		this.bandera_local = bandera_local;
		this.bandera_visitante = bandera_visitante;
		this.minuto_actual = minuto_actual;
		this.estadio = estadio;
		this.foto_estadio = foto_estadio;
		this.eventos = eventos;
	}

	/**
	 * Sets neither resultado, jornada nor either bandera field; jornada stays 0 and those strings
	 * stay null.
	 */
	public Partido(int id_partido, String local, String visitante, String fecha, String hora, String estado) {
		this.id_partido = id_partido;
		this.local = local;
		this.visitante = visitante;
		this.fecha = fecha;
		this.hora = hora;
		this.estado = estado;
	}

	/**
	 * The only constructor that takes competicion. id_partido and jornada stay 0, and hora and
	 * estado stay null.
	 */
	public Partido(String local, String visitante, String resultado, String fecha, String bandera_local, String bandera_visitante, String competicion) {
		this.local = local;
		this.visitante = visitante;
		this.resultado = resultado;
		this.fecha = fecha;
		this.bandera_local = bandera_local;
		this.bandera_visitante = bandera_visitante;
		this.competicion = competicion;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getBandera_local() {
		return bandera_local;
	}

	public String getBandera_visitante() {
		return bandera_visitante;
	}

	public String getCanalesTV() {
		return canalesTV;
	}

	public String getCompeticion() {
		return competicion;
	}

	/**
	 * Returns the map itself, so entries a caller adds through it become part of this Partido.
	 */
	public LinkedHashMap<String, ArrayList<Partido>> getEnfrentamientos() {
		return enfrentamientos;
	}

	public String getEstadio() {
		return estadio;
	}

	public String getEstado() {
		return estado;
	}

	public ArrayList<Evento> getEventos() {
		return eventos;
	}

	public String getFecha() {
		return fecha;
	}

	public String getFoto_estadio() {
		return foto_estadio;
	}

	public String getHora() {
		return hora;
	}

	public int getId_competicion() {
		return id_competicion;
	}

	public int getId_partido() {
		return id_partido;
	}

	public int getJornada() {
		return jornada;
	}

	public ArrayList<Jugador> getJugadoresLocal() {
		return jugadoresLocal;
	}

	public ArrayList<Jugador> getJugadoresVisitante() {
		return jugadoresVisitante;
	}

	public String getLocal() {
		return local;
	}

	public String getMinuto_actual() {
		return minuto_actual;
	}

	public String getResultado() {
		return resultado;
	}

	public String getVisitante() {
		return visitante;
	}

	public boolean isRemoveAlert() {
		return removeAlert;
	}

	public boolean isSeparator() {
		return separator;
	}

	public void setBandera_local(String bandera_local) {
		this.bandera_local = bandera_local;
	}

	public void setBandera_visitante(String bandera_visitante) {
		this.bandera_visitante = bandera_visitante;
	}
	
	public void setCanalesTV(String canalesTV) {
		this.canalesTV = canalesTV;
	}
	
	public void setCompeticion(String competicion) {
		this.competicion = competicion;
	}

	/**
	 * Replaces the map reference; passing null makes getEnfrentamientos return null.
	 */
	public void setEnfrentamientos(
			LinkedHashMap<String, ArrayList<Partido>> enfrentamientos) {
		this.enfrentamientos = enfrentamientos;
	}

	public void setEstadio(String estadio) {
		this.estadio = estadio;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public void setEventos(ArrayList<Evento> eventos) {
		this.eventos = eventos;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public void setFoto_estadio(String foto_estadio) {
		this.foto_estadio = foto_estadio;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public void setId_competicion(int id_competicion) {
		this.id_competicion = id_competicion;
	}

	public void setId_partido(int id_partido) {
		this.id_partido = id_partido;
	}
	
	public void setJornada(int jornada) {
		this.jornada = jornada;
	}

	public void setJugadoresLocal(ArrayList<Jugador> jugadoresLocal) {
		this.jugadoresLocal = jugadoresLocal;
	}

	public void setJugadoresVisitante(
			ArrayList<Jugador> jugadoresVisitante) {
		this.jugadoresVisitante = jugadoresVisitante;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public void setMinuto_actual(String minuto_actual) {
		this.minuto_actual = minuto_actual;
	}

	public void setRemoveAlert(boolean removeAlert) {
		this.removeAlert = removeAlert;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}

	public void setSeparator(boolean separator) {
		this.separator = separator;
	}

	public void setVisitante(String visitante) {
		this.visitante = visitante;
	}
}
