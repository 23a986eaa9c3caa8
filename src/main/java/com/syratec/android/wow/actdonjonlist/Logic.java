/*
 * Controller for the dungeon list screen. On construction it creates the model, registers the
 * activity as observer, builds the click handler and starts a background load. The load fetches
 * raids and dungeons through two DonjonListDirect calls, puts raids after dungeons and publishes
 * the result through the model, which drives updateGui. Start and end of loading are signalled
 * around the work, and failures are only logged.
 */
package com.syratec.android.wow.actdonjonlist;

import android.content.Context;

import com.syratec.android.common.mvc.AbstractLogic;
import com.syratec.android.common.mvc.AbstractWaitingDialog;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Cache;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.waitingdial.WaitingDialog;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.leech.DonjonListDirect;
import com.syratec.wow.metier.Donjon;

import java.util.List;

public class Logic extends AbstractLogic<DonjonListActivity> {

    /**
     * Expiration handed to each Cache built by getCache; its unit is defined by Cache.
     */
    private static final long CACHE_EXPIRATION = 6048000L;

    
    private EventHandler handler;
    private DonjonListModel model;


    /**
     * @param view
     */
    public Logic(DonjonListActivity view) {
        super(view);
        this.onCreate(view);
    }

    private void onCreate(DonjonListActivity view) {
        this.model = new DonjonListModel();
        // The activity is registered before loading starts, so the model's notification cannot
        // fire with no observer.
        this.model.addObserver(view);
        this.handler = new EventHandler(this);
        this.handler.bind(view);
        
        // start loading in background
        this.startLoading();
    }

    /**
     * @return
     */
    public EventHandler getHandler() {
        return this.handler;
    }

    public void startLoading() {
        this.doBackground(new Runnable(){
            public void run() {
                try {
                    startLoadingThread();
                    doLoadInfo();
                } catch (LeechService.NetworkException ne) {
                    CLog.e(ne);
                } catch (Exception e) {
                    CLog.e(e);
                } finally {
                    // Runs on every path, so the loading state started by startLoadingThread ends
                    // even when fetching throws.
                    endLoadingThread();
                }
            }
        });
    }

    /**
     * Loads raids and dungeons; raids are appended after the dungeons.
     * 
     * @throws LeechService.ParseException 
     * @throws LeechService.NetworkException 
     */
    private void doLoadInfo() throws LeechService.NetworkException, LeechService.ParseException {
        LeechService<List<Donjon>> leech = new DonjonListDirect(this.getCache(), Wow.getShortLang(),true);
        // The call with true returns the raids, which are kept until the dungeon list is loaded.
        List<Donjon> raids = leech.call();

        leech = new DonjonListDirect(this.getCache(), Wow.getShortLang(),false);
        List<Donjon> donjons = leech.call();
        // The list returned by the second call must support addAll. The final order is every
        // dungeon, then every raid.
        donjons.addAll(raids);
        
        // Observers are notified from the background thread that ran the load.
        this.model.setDonjonList(donjons);
    }

    /**
     * @return
     */
    public DonjonListModel getModel() {
        return this.model;
    }

    /**
     * @param model
     */
    public void setModel(DonjonListModel model) {
        this.model = model;
    }

    private ICache getCache() {
        // A new Cache is built on each call, with the activity as context and CACHE_EXPIRATION.
        return new Cache(this.getView(), CACHE_EXPIRATION);
    }

    /**
     * 
     * @see com.syratec.android.common.mvc.AbstractLogic#createLoadingDialog(android.content.Context)
     */
    @Override
    protected AbstractWaitingDialog createLoadingDialog(Context context) {
        // Supplies the app's WaitingDialog as the loading dialog for the base class.
        return new WaitingDialog(context);
    }

    
    
}
