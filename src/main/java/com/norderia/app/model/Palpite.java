/*
 * Read-only pair of a guessed value and its staked amount, both held as text and exposed through
 * two getters.
 */
package com.norderia.app.model;

public class Palpite {
    private String id;
    private String tipo;
    private String palpite;
    private String valorApostado;

    public Palpite(String palpite, String valorApostado){
        this.palpite = palpite;
        this.valorApostado = valorApostado;
    }

    public String getPalpite() {
        return palpite;
    }
    public String getValorApostado() {
        return valorApostado;
    }

}
