/*
 * Read-only record of one match: a local id, an id from an outside API, both team names and logo
 * references, the competition and a date-time, all held as strings.
 */
package com.norderia.app.model;

public class Partida {

    private String id;
    private String apiId;
    private String time1;
    private String time2;
    private String time1Logo;
    private String time2Logo;
    private String dataHora;
    private String competicao;

    /**
     * The parameter order differs from the field order: competition and date-time come before the
     * two logos, so callers must pass them in that order.
     */
    public Partida(String id, String apiId, String time1, String time2, String competicao,String dataHora, String time1Logo, String time2Logo){
        this.id = id;
        this.time1 = time1;
        this.time2 = time2;
        this.time1Logo = time1Logo;
        this.time2Logo = time2Logo;
        this.competicao = competicao;
        this.dataHora = dataHora;
        this.apiId = apiId;
    }

    public String getId() {
        return id;
    }

    public String getTime1() {
        return time1;
    }

    public String getTime2() {
        return time2;
    }

    public String getTime1Logo() {
        return time1Logo;
    }

    public String getTime2Logo() {
        return time2Logo;
    }

    public String getCompeticao() {
        return competicao;
    }

    public String getDataHora() {
        return dataHora;
    }

    public String getApiId() {
        return apiId;
    }
}
