/*
 * Serializable holder with an int id_jugador and fourteen strings. Figures such as goles, edad,
 * altura and peso are stored as text, so callers must parse them to get numbers. Two constructors
 * exist: a short one that fills id, dorsal, nombre, foto and posicion, and a long one that adds
 * nine more fields. Neither constructor sets tipo, so it stays null until setTipo is called. No
 * serialVersionUID is declared, so the stream identifier is computed from the class structure.
 */
package com.briberex.co.model;

import java.io.Serializable;

public class Jugador implements Serializable {
	
	private int id_jugador;
	/**
	 * dorsal is a String, so it keeps leading zeros or non-digit text and compares as text, not as
	 * a number.
	 */
	private String dorsal;
	private String nombre;
	private String foto;
	private String posicion;
	private String partidos_jugados;
	private String minutos_jugados;
	private String goles;
	private String tarjetas_amarillas;
	private String tarjetas_rojas;
	private String nacionalidad;
	private String edad;
	private String altura;
	private String peso;
	private String tipo;
	
	/**
	 * Short form: every field from partidos_jugados to peso, plus tipo, stays null, so code that
	 * reads these must handle null.
	 */
	public Jugador (int id_jugador, String dorsal, String nombre, String foto, String posicion) {
		this.id_jugador = id_jugador;
		this.dorsal = dorsal;
		this.nombre = nombre;
		this.foto = foto;
		this.posicion = posicion;
	}

	/**
	 * Arguments follow the field declaration order from id_jugador to peso. Every parameter after
	 * id_jugador is a String, so swapped arguments compile without error.
	 */
	public Jugador (int id_jugador, String dorsal, String nombre, String foto, String posicion, String partidos_jugados, String minutos_jugados, String goles, String tarjetas_amarillas, String tarjetas_rojas, String nacionalidad, String edad, String altura, String peso) {
		this.id_jugador = id_jugador;
		this.dorsal = dorsal;
		this.nombre = nombre;
		this.foto = foto;
		this.posicion = posicion;
		this.partidos_jugados = partidos_jugados;
		this.minutos_jugados = minutos_jugados;
		this.goles = goles;
		this.tarjetas_amarillas = tarjetas_amarillas;
		this.tarjetas_rojas =      tarjetas_rojas;
		this.nacionalidad = nacionalidad;
		this.edad = edad;
		this.altura = altura;
		this.peso = peso;
	}

	public String getAltura() {
		return altura;
	}

	public String getDorsal() {
		return dorsal;
	}

	public String getEdad() {
		return edad;
	}

	public String getFoto() {
		return foto;
	}

	public String getGoles() {
		return goles;
	}

	public int getId_jugador() {
		return id_jugador;
	}

	public String getMinutos_jugados() {
		return minutos_jugados;
	}

	public String getNacionalidad() {
		return nacionalidad;
	}

	public String getNombre() {
		return nombre;
	}

	public String getPartidos_jugados() {
		return partidos_jugados;
	}

	public String getPeso() {
		return peso;
	}

	public String getPosicion() {
		return posicion;
	}

	public String getTarjetas_amarillas() {
		return tarjetas_amarillas;
	}

	public String getTarjetas_rojas() {
		return tarjetas_rojas;
	}

	/**
	 * Only setTipo assigns tipo; both constructors leave it null.
	 */
	public String getTipo() {
		return tipo;
	}
	public void setAltura(String altura) {
		this.altura = altura;
	}

	public void setDorsal(String dorsal) {
		this.dorsal = dorsal;
	}

	public void setEdad(String edad) {
		this.edad = edad;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public void setGoles(String goles) {
		this.goles = goles;
	}

	public void setId_jugador(int id_jugador) {
		this.id_jugador = id_jugador;
	}
	public void setMinutos_jugados(String minutos_jugados) {
		this.minutos_jugados = minutos_jugados;
	}

	public void setNacionalidad(String nacionalidad) {
		this.nacionalidad = nacionalidad;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setPartidos_jugados(String partidos_jugados) {
		this.partidos_jugados = partidos_jugados;
	}

	public void setPeso(String peso) {
		this.peso = peso;
	}

	public void setPosicion(String posicion) {
		this.posicion = posicion;
	}

	public void setTarjetas_amarillas(String tarjetas_amarillas) {
		this.tarjetas_amarillas = tarjetas_amarillas;
	}

	public void setTarjetas_rojas(String tarjetas_rojas) {
		this.tarjetas_rojas = tarjetas_rojas;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
