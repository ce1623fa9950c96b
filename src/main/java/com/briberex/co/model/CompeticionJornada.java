/*
 * Plain mutable holder linking an int id_competicion and a jornada string to a list of Partido
 * objects. It does not implement Serializable, so Java object serialization throws
 * NotSerializableException for it.
 */
package com.briberex.co.model;

import java.util.ArrayList;

public class CompeticionJornada {
	
	private int id_competicion;
	private String jornada;
	private ArrayList<Partido> partidos;
	
	public CompeticionJornada(String jornada, int id_competicion, ArrayList<Partido> partidos){
		this.jornada = jornada;
		this.id_competicion = id_competicion;
		this.partidos = partidos;
	}

	public int getId_competicion() {
		return id_competicion;
	}
	
	public String getJornada() {
		return jornada;
	}

	/**
	 * Returns the stored list itself, and the setter stores whatever reference it is given, so
	 * callers that change that list change this object.
	 */
	public ArrayList<Partido> getPartidos() {
		return partidos;
	}

	public void setId_competicion(int id_competicion) {
		this.id_competicion = id_competicion;
	}

	public void setJornada(String jornada) {
		this.jornada = jornada;
	}
	
	public void setPartidos(ArrayList<Partido> partidos) {
		this.partidos = partidos;
	}

}
