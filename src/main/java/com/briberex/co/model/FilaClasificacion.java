/*
 * Serializable row holding an int posicion, equipo and escudo strings, the int counts pj and pts,
 * and a valor string. All six are set by the single constructor and read back unchanged.
 */
package com.briberex.co.model;

import java.io.Serializable;

public class FilaClasificacion implements Serializable{
	
	/**
	 * Fixed stream identifier; changing it makes earlier serialized rows unreadable.
	 */
	private static final long serialVersionUID = -368499073687570708L;
	
	private int posicion;
	private String equipo;
	private String escudo;
	private int pj;
	private int pts;
	/**
	 * valor is kept as text, unlike pj and pts, so this class does no arithmetic or ordering on
	 * it.
	 */
	private String valor;
	
	public FilaClasificacion(int posicion, String equipo, String escudo, int pj, int pts, String valor) {
		this.posicion = posicion;
		this.equipo = equipo;
		this.escudo = escudo;
		this.pj = pj;
		this.pts =pts;
		this.valor = valor;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getEquipo() {
		return equipo;
	}

	public String getEscudo() {
		return escudo;
	}

	public int getPj() {
		return pj;
	}

	public int getPosicion() {
		return posicion;
	}

	public String getValor() {
		return valor;
	}

	/**
	 * The pts accessors are named getpts and setpts in lowercase, so callers must use exactly
	 * these names.
	 */
	public int getpts() {
		return pts;
	}

	public void setEquipo(String equipo) {
		this.equipo = equipo;
	}

	public void setEscudo(String escudo) {
		this.escudo = escudo;
	}
	
	public void setPj(int pj) {
		this.pj = pj;
	}
	
	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
	
	public void setpts(int pts) {
		this.pts = pts;
	}
}
