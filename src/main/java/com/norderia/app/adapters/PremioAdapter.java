package com.norderia.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norderia.app.R;
import com.norderia.app.model.Premio;
import com.norderia.app.utils.MascaraMonetaria;

import java.util.List;

/**
 * Prizes of the selected draw, one row each. It keeps the list it is given, so the fragments'
 * clear/add followed by notifyDataSetChanged() shows here.
 */
public class PremioAdapter extends RecyclerView.Adapter<PremioAdapter.MyViewHolder> {

    private List<Premio> premioLista;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView descricao, valor;

        public MyViewHolder(View view) {
            super(view);
            descricao = view.findViewById(R.id.premioDescricao);
            valor = view.findViewById(R.id.premioValor);
        }
    }

    public PremioAdapter(List<Premio> premioLista) {
        this.premioLista = premioLista;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.premio_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Premio premio = premioLista.get(position);
        holder.descricao.setText(premio.getPremio());
        // valor is the server's dot-decimal text, e.g. "1234.50" shows as "R$ 1.234,50".
        holder.valor.setText(MascaraMonetaria.formatTextPrice(premio.getValor()));
    }

    @Override
    public int getItemCount() {
        return premioLista.size();
    }
}
