/*
 * Serializable holder of an int minuto, an int destino and two strings, accion and objeto. Its
 * single constructor sets all four at once, and the setters can change each one later.
 */
package com.briberex.co.model;

import java.io.Serializable;

public class Evento implements Serializable{
	
	/**
	 * Fixed stream identifier; changing it makes earlier serialized Evento objects unreadable.
	 */
	private static final long serialVersionUID = -36132314198472226L;
	
	private int minuto;
	private int destino;
	private String accion;
	private String objeto;
	
	public Evento(int minuto, int destino, String accion, String objeto) {
		this.minuto = minuto;
		this.destino = destino;
		this.accion = accion;
		this.objeto = objeto;
	}

	public String getAccion() {
		return accion;
	}

	public int getDestino() {
		return destino;
	}

	public int getMinuto() {
		return minuto;
	}

	public String getObjeto() {
		return objeto;
	}
	
	public void setAccion(String accion) {
		this.accion = accion;
	}

	public void setDestino(int destino) {
		this.destino = destino;
	}

	public void setMinuto(int minuto) {
		this.minuto = minuto;
	}

	public void setObjeto(String objeto) {
		this.objeto = objeto;
	}
}
