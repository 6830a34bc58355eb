/*
 * Immutable holder for one report row: the constructor stores the nine strings and each getter
 * returns one unchanged, with no parsing or checks, so null or malformed values pass through
 * exactly as given.
 */
package com.norderia.app.model;

/**
 * One bet of the report (jsonRelatorio), every field kept as the text the server sent.
 */
public class Relatorio {

    private String id;
    private String cliente;
    /**
     * Amount as text; a reader that needs a number must parse it, as CaixaActivity does with
     * Double.parseDouble on the same jsonRelatorio field.
     */
    private String valor;
    private String dataHora;
    /**
     * Status code as text; for the same report CaixaActivity treats "3" as cancelled and "2" as
     * won.
     */
    private String situacao;
    private String nomeModulo;
    private String linkWhatsapp;
    private String premio;
    private String linkBilhete;

    /**
     * Argument order is the one RelatoriosActivity passes.
     */
    public Relatorio(String id, String cliente, String valor, String dataHora, String situacao,
                     String nomeModulo, String linkWhatsapp, String premio, String linkBilhete) {
        this.id = id;
        this.cliente = cliente;
        this.valor = valor;
        this.dataHora = dataHora;
        this.situacao = situacao;
        this.nomeModulo = nomeModulo;
        this.linkWhatsapp = linkWhatsapp;
        this.premio = premio;
        this.linkBilhete = linkBilhete;
    }

    public String getId() {
        return id;
    }

    public String getCliente() {
        return cliente;
    }

    public String getValor() {
        return valor;
    }

    public String getDataHora() {
        return dataHora;
    }

    public String getSituacao() {
        return situacao;
    }

    public String getNomeModulo() {
        return nomeModulo;
    }

    public String getLinkWhatsapp() {
        return linkWhatsapp;
    }

    public String getPremio() {
        return premio;
    }

    public String getLinkBilhete() {
        return linkBilhete;
    }
}
