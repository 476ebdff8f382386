/*
 * Room row for one collected value and its count, with creation and update times kept as
 * millisecond Longs through DateConverter.
 */
package br.com.mivivex.coletor.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity
public class ItemEntity {

    /**
     * Left at 0 before insert so Room assigns the next id; ColetaAdapter matches rows by it.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String valor;
    private int quantidade;
    private Date dataCriacao;
    /**
     * The paged query sorts on this field descending, so the latest value comes first.
     */
    private Date dataAtualizacao;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public Date getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(Date dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public Date getDataAtualizacao() {
        return dataAtualizacao;
    }

    public void setDataAtualizacao(Date dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }
}
