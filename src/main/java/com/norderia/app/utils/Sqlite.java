/*
 * Opens the database at schema version 1, and the first open runs criarTabelas to create all three
 * tables; onUpgrade does nothing. Each insert method returns true only when SQLite reports a new
 * row id. If the insert throws, it calls apagaTabelas and then criarTabelas before returning
 * false. The count, sum and list methods read palpites, while listarPartidasBolao reads
 * partidas_bolao. Both list methods assign the shared palpites field and return it.
 */
package com.norderia.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norderia.app.model.Carrinho;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Owns the local norderia.db: guesses in palpites plus chosen matches in partidas and
 * partidas_bolao.
 */
public class Sqlite extends SQLiteOpenHelper {
    private HashMap hp;
    public static final String DATABASE_NAME = "norderia.db";
    private String sql;

    /**
     * Replaced by each list call, so a later call gives a new list and leaves earlier returned
     * lists as they were.
     */
    ArrayList<Carrinho> palpites ;
    private String tag = "sistema";

    public Sqlite(Context context){
        // Uses the default cursor factory. SQLiteOpenHelper calls onCreate when the file has no
        // schema yet, and calls onUpgrade only if this version number is raised.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        criarTabelas(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Leaves id out so SQLite assigns the next integer primary key; all four values are stored as
     * text.
     */
    public boolean inserirPalpite(String palpite, String valorApostado, String tipo, String sorteio){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("palpite", palpite);
        contentValues.put("valorApostado", valorApostado);
        contentValues.put("tipo", tipo);
        contentValues.put("sorteio", sorteio);

        try {
            return db.insert("palpites", null, contentValues) != -1;
        }catch (Exception err){
            Log.e(tag, "Erro SQLITE:" + err.getMessage());
            apagaTabelas(db);
            criarTabelas(db);
            return false;
        }
    }

    /**
     * The caller supplies the primary key here, and apiId goes into the app_id column.
     */
    public boolean inserirPartida(String id, String apiId, String escolha){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("app_id", apiId);
        contentValues.put("escolha", escolha);

        try {
            // insert returns -1 when the row is not stored, e.g. an id that is already there.
            return db.insert("partidas", null, contentValues) != -1;
        }catch (Exception err){
            Log.e(tag, "Erro SQLITE:" + err.getMessage());
            apagaTabelas(db);
            criarTabelas(db);
            return false;
        }
    }

    /**
     * Stores tipo in the modulo column and lets SQLite assign id.
     */
    public boolean inserirBolao(String escolhas, String tipo){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("escolha", escolhas);
        contentValues.put("modulo", tipo);

        try {
            return db.insert("partidas_bolao", null, contentValues) != -1;
        }catch (Exception err){
            Log.e(tag, "Erro SQLITE:" + err.getMessage());
            apagaTabelas(db);
            criarTabelas(db);
            return false;
        }
    }

    /**
     * Empties only palpites, so partidas and partidas_bolao keep their rows. It returns true
     * whenever execSQL does not throw.
     */
    public boolean limparTudo(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+"palpites");
        return true;
    }

    /**
     * Binds id as a parameter rather than joining it into the SQL. It still returns true when no
     * row matched, for example an id already removed.
     */
    public boolean limparTabela(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+ "palpites"+
                " WHERE id=?", new Object[]{id});
        return true;
    }


    /**
     * count with no GROUP BY always yields one row, 0 for an empty table. Counting id, an integer
     * primary key, counts every row.
     */
    public int getTotal(){

        SQLiteDatabase db = this.getReadableDatabase();
        String codString = "SELECT count(id) FROM palpites";
        Cursor cursor = db.rawQuery(codString, null);
        try {
            if (cursor.moveToFirst()) {
               return  cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return  0;
    }

    public Double getValorTotal(){

        SQLiteDatabase db = this.getReadableDatabase();
        // sum converts each text amount to a number, so rows '2.50' and '1' give 3.5.
        String codString = "SELECT sum(valorApostado) FROM palpites";
        Cursor cursor = db.rawQuery(codString, null);
        try {
            if (cursor.moveToFirst()) {
                return  cursor.getDouble(0);
            }
        } finally {
            cursor.close();
        }
        return  0.00;
    }


    /**
     * Gives the same row count as getTotal, taken through DatabaseUtils.queryNumEntries, whose
     * long result is narrowed here to int.
     */
    public int quantidadeRegistros(){

        SQLiteDatabase db = this.getReadableDatabase();
        int rows = (int) DatabaseUtils.queryNumEntries(db, "palpites");
        return rows;
    }

    /**
     * Drops only the palpites table; partidas and partidas_bolao are left in place.
     */
    public void apagaTabelas(SQLiteDatabase db){
        Log.d(tag,"SQLITE - Apagando tabelas...");

        db.execSQL("DROP TABLE IF EXISTS palpites");

    }

    /**
     * The statements have no IF NOT EXISTS, so each one throws if its table is already present.
     * onCreate runs them against a fresh database.
     */
    public void criarTabelas(SQLiteDatabase db){
        Log.d(tag,"SQLITE - Criando tabelas...");

        sql ="create table palpites (id integer primary key,palpite text,valorApostado text,tipo text,sorteio text)";
        db.execSQL(sql);
        db.execSQL("create table partidas (id integer primary key,app_id text,escolha text)");
        db.execSQL("create table partidas_bolao (id integer primary key,escolha text,modulo text)");
    }

    /**
     * Walks every palpites row from first to last, reading columns by name so their order does not
     * matter. An empty table gives an empty list.
     */
    public  ArrayList<Carrinho>  listarPalpites(){

        palpites = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery( "select * from "+"palpites", null );
        if (res.moveToFirst()) {
            while(res.isAfterLast() == false){
                String id ,  palpite ,   valorApostado ,  tipo ,  sorteio ;

                id = res.getString(res.getColumnIndex("id"));
                palpite = res.getString(res.getColumnIndex("palpite"));
                valorApostado = res.getString(res.getColumnIndex("valorApostado"));
                tipo = res.getString(res.getColumnIndex("tipo"));
                sorteio = res.getString(res.getColumnIndex("sorteio"));

                palpites.add(new Carrinho(id, palpite,valorApostado, tipo, sorteio));
                res.moveToNext();
            }
        }
        res.close();
        return palpites;

    }

    /**
     * Writes the escolha and modulo of each partidas_bolao row to the log at error level, then
     * returns the freshly created palpites field.
     */
    public  ArrayList<Carrinho>  listarPartidasBolao(){

        palpites = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery( "select * from "+"partidas_bolao", null );
        if (res.moveToFirst()) {
            while(res.isAfterLast() == false){
                res.getString(res.getColumnIndex("id"));

                Log.e("salvarDb","escolhas" + res.getString(res.getColumnIndex("escolha"))
                        + ", Tipo: " + res.getString(res.getColumnIndex("modulo")));
                res.moveToNext();
            }
        }
        res.close();
        return palpites;
    }

}
