/*
 * Observable holder for the loaded dungeon list. setDonjonList marks a change before notifying,
 * because notifyObservers does nothing on an unchanged Observable.
 */
package com.syratec.android.wow.actdonjonlist;

import com.syratec.wow.metier.Donjon;

import java.util.List;
import java.util.Observable;

public class DonjonListModel extends Observable {

    private List<Donjon> donjons;

    public DonjonListModel() {
        super();
    }

    /**
     * @return the infos
     */
    public List<Donjon> getInfos() {
        return donjons;
    }

    public void setDonjonList(List<Donjon> infos) {
        this.donjons = infos;
        this.setChanged();
        this.notifyObservers(infos);
    }
}
