package com.briberex.co.model;

/**
 * One row of a statistics table: photo file, title, optional description ("" when absent) and
 * value, all as given.
 */
public class FilaEstadistica {
	
	private String foto;
	private String titulo;
	private String descripcion;
	private String valor;
	
	public FilaEstadistica(String foto, String titulo, String descripcion, String valor) {
		this.foto = foto;
		this.titulo = titulo;
		this.descripcion = descripcion;
		this.valor = valor;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getFoto() {
		return foto;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getValor() {
		return valor;
	}
}
