/*
 * Inflates the game-selection screen, looks up its card container and fills modoArray with the
 * names of the game modes. The list is rebuilt in onCreateView each time the view is created, so
 * it never carries entries over from an earlier view.
 */
package com.norderia.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norderia.app.R;

import java.util.ArrayList;

public class SelecionaJogoFragment extends Fragment{
    LinearLayout cardViewLayout;

    ArrayList<String> modoArray;

    public SelecionaJogoFragment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_seleciona_jogo, container, false);

        cardViewLayout = view.findViewById(R.id.cardViewLayout);

        modoArray = new ArrayList<>();

        adicionarJogos();

        return view;
    }

    /**
     * Adds the 18 mode names in a fixed order; any code that maps a position to a mode relies on
     * this order.
     */
    public void adicionarJogos(){
        modoArray.add("Grupo");
        modoArray.add("Dezena");
        modoArray.add("Centena");
        modoArray.add("Milhar");
        modoArray.add("Milhar+Centena");
        modoArray.add("Milhar+Centena+Dezena");
        modoArray.add("Grupo combinado");
        modoArray.add("Duque de grupo");
        modoArray.add("Duque de dezena");
        modoArray.add("Terno de dezena");
        modoArray.add("Terno de grupo");
        modoArray.add("Centeza+Dezena");
        modoArray.add("Centeza invertida");
        modoArray.add("Grupo combinado invertido");
        modoArray.add("Milhar com centena invertida");
        modoArray.add("Milhar seca invertida");
        modoArray.add("Passe");
        modoArray.add("Passe vai e vem");
    }

}
