/*
 * Serializable holder of four strings, equipo, altas, bajas and imagen, all given by the one
 * constructor and changeable through setters. No serialVersionUID is declared, so Java
 * serialization computes one from the class structure, and editing the class changes that
 * identifier.
 */
package com.briberex.co.model;

import java.io.Serializable;

public class Fichaje implements Serializable{
	
	private String equipo;
	private String altas;
	private String bajas;
	private String imagen;
	
	public Fichaje(String equipo, String altas, String bajas, String imagen){
		this.equipo = equipo;
		this.altas = altas;
		this.bajas = bajas;
		this.imagen = imagen;
	}

	public String getAltas() {
		return altas;
	}

	public String getBajas() {
		return bajas;
	}

	public String getEquipo() {
		return equipo;
	}

	public String getImagen() {
		return imagen;
	}

	public void setAltas(String altas) {
		this.altas = altas;
	}

	public void setBajas(String bajas) {
		this.bajas = bajas;
	}

	public void setEquipo(String equipo) {
		this.equipo = equipo;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}
}
