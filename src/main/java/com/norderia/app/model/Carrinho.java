/*
 * Holds one saved guess as five strings: id, guessed value, amount staked, type and draw.
 * Sqlite.listarPalpites builds one per palpites row through the five-argument constructor, so the
 * integer id and the stored amount come back as text.
 */
package com.norderia.app.model;

public class Carrinho {
    private String id;
    private String palpite;
    private String valorApostado;
    private String tipo;
    private String sorteio;

    /**
     * Leaves every field null until the setters fill them.
     */
    public Carrinho(){

    }

    /**
     * Stores each argument as given, with no checks, so null or empty text is kept.
     */
    public Carrinho(String id, String palpite, String valorApostado, String tipo, String sorteio){
        this.id = id;
        this.palpite = palpite;
        this.valorApostado = valorApostado;
        this.tipo = tipo;
        this.sorteio = sorteio;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPalpite() {
        return palpite;
    }

    public void setPalpite(String palpite) {
        this.palpite = palpite;
    }

    public String getValorApostado() {
        return valorApostado;
    }

    public void setValorApostado(String valorApostado) {
        this.valorApostado = valorApostado;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getSorteio() {
        return sorteio;
    }

    public void setSorteio(String sorteio) {
        this.sorteio = sorteio;
    }
}
