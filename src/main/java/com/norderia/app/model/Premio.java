/*
 * Read-only prize entry of an id, prize text and value string; the constructor takes the prize
 * before the value.
 */
package com.norderia.app.model;

public class Premio {

    private String id;
    private String valor;
    private String premio;

    public Premio(String id, String premio,String valor){
        this.id = id;
        this.premio = premio;
        this.valor = valor;
    }

    public String getId() {
        return id;
    }

    public String getPremio() {
        return premio;
    }

    public String getValor() {
        return valor;
    }
}
