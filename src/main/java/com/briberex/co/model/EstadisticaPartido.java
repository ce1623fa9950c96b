/*
 * Mutable triple of strings: a campo label plus one value for the local side and one for the
 * visitante side. The values are kept as text with no parsing, and the class is not Serializable.
 */
package com.briberex.co.model;

public class EstadisticaPartido {
	
	private String campo;
	private String valor_local;
	private String valor_visitante;
	
	public EstadisticaPartido(String campo, String valor_local, String valor_visitante){
		this.campo = campo;
		this.valor_local = valor_local;
		this.valor_visitante = valor_visitante;
	}

	public String getCampo() {
		return campo;
	}

	public String getValor_local() {
		return valor_local;
	}

	public String getValor_visitante() {
		return valor_visitante;
	}

	public void setCampo(String campo) {
		this.campo = campo;
	}

	public void setValor_local(String valor_local) {
		this.valor_local = valor_local;
	}

	public void setValor_visitante(String valor_visitante) {
		this.valor_visitante = valor_visitante;
	}
}
