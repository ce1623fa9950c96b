/*
 * Serializable record with an int id, several text fields, three int totals and lists of Partido
 * and Jugador. Six constructors each fill a different subset of fields. Anything a constructor
 * does not take stays at the Java default, null for strings and lists and 0 for ints, until a
 * setter runs, so readers must expect nulls that depend on which constructor built the object.
 */
package com.briberex.co.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Equipo implements Serializable{
	
	/**
	 * Fixed stream identifier; changing it makes earlier serialized Equipo objects unreadable.
	 */
	private static final long serialVersionUID = -6737376523184838115L;
	
	private int id;
	/**
	 * Stored as an int here, whereas Partido keeps a String competicion and a separate int
	 * id_competicion.
	 */
	private int competicion;
	/**
	 * foto_estadio, racha, capacidad and estadio are never set by any constructor; only their
	 * setters fill them.
	 */
	private String foto_estadio;
	private String racha;
	private String nombre;
	private String bandera;
	private String grupo;
	private String capacidad;
	private String estadio;
	private int puntos;
	private int rebotes;
	private int asistencias;
	private ArrayList<Partido> partidos;
	private ArrayList<Jugador> jugadores;
	
	/**
	 * Minimal form: only id and nombre are set, and both lists remain null.
	 */
	public Equipo(int id, String nombre) {
		this.id = id;
		this.nombre = nombre;
	}

	public Equipo(int id, String nombre, ArrayList<Partido> partidos) {
		this.id = id;
		this.nombre = nombre;
		this.partidos = partidos;
	}

	/**
	 * Has the same number of parameters as the (int, String, String, String) constructor below.
	 * Overload resolution picks this one only when the fourth argument is an int; it sets
	 * competicion and leaves grupo null.
	 */
	public Equipo(int id, String nombre, String bandera, int competicion) {
		this.id = id;
		this.nombre = nombre;
		this.bandera = bandera;
		this.competicion = competicion;
	}

	/**
	 * Here bandera is the fourth argument, while in the constructor above it is the third;
	 * competicion stays 0.
	 */
	public Equipo(int id, String nombre, String grupo, String bandera) {
		this.id = id;
		this.nombre = nombre;
		this.grupo = grupo;
		this.bandera = bandera;
	}

	public Equipo(int id, String nombre, String grupo, String bandera, ArrayList<Partido> partidos) {
		this.id = id;
		this.nombre = nombre;
		this.grupo = grupo;
		this.bandera = bandera;
		this.partidos = partidos;
	}

	/**
	 * The only constructor that sets jugadores and the three int totals; competicion is still left
	 * at 0.
	 */
	public Equipo(int id, String nombre, String grupo, String bandera, ArrayList<Partido> partidos, ArrayList<Jugador> jugadores, int puntos, int rebotes, int asistencias){
		this.id = id;
		this.nombre = nombre;
		this.grupo = grupo;
		this.bandera = bandera;
		this.partidos = partidos;
		this.jugadores = jugadores;
		this.puntos = puntos;
		this.rebotes = rebotes;
		this.asistencias = asistencias;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getAsistencias() {
		return asistencias;
	}

	public String getBandera() {
		return bandera;
	}

	public String getCapacidad() {
		return capacidad;
	}

	public int getCompeticion() {
		return competicion;
	}

	public String getEstadio() {
		return estadio;
	}

	public String getFoto_estadio() {
		return foto_estadio;
	}

	public String getGrupo() {
		return grupo;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns the stored list, which is null unless the full constructor or setJugadores supplied
	 * one.
	 */
	public ArrayList<Jugador> getJugadores() {
		return jugadores;
	}

	public String getNombre() {
		return nombre;
	}

	/**
	 * Null unless a constructor that takes partidos, or setPartidos, supplied a list.
	 */
	public ArrayList<Partido> getPartidos() {
		return partidos;
	}

	public int getPuntos() {
		return puntos;
	}

	public String getRacha() {
		return racha;
	}

	public int getRebotes() {
		return rebotes;
	}

	public void setAsistencias(int asistencias) {
		this.asistencias = asistencias;
	}

	public void setBandera(String bandera) {
		this.bandera = bandera;
	}

	public void setCapacidad(String capacidad) {
		this.capacidad = capacidad;
	}

	public void setCompeticion(int competicion) {
		this.competicion = competicion;
	}

	public void setEstadio(String estadio) {
		this.estadio = estadio;
	}

	public void setFoto_estadio(String foto_estadio) {
		this.foto_estadio = foto_estadio;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setJugadores(ArrayList<Jugador> jugadores) {
		this.jugadores = jugadores;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setPartidos(ArrayList<Partido> partidos) {
		this.partidos = partidos;
	}
	
	public void setPuntos(int puntos) {
		this.puntos = puntos;
	}
	
	public void setRacha(String racha) {
		this.racha = racha;
	}

	public void setRebotes(int rebotes) {
		this.rebotes = rebotes;
	}
}
