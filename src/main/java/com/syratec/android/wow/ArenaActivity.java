/*
 * Shows a character's arena teams in three fixed blocks, one for each team size (2, 3 and 5).
 * onCreate sets up the window and layout, fills every label with translated text and puts a
 * no-team placeholder in each block, then starts a LoadTask on the URL taken from the launching
 * Intent. Teams published by the task reach fillInfo on the UI thread, which finds the block for
 * the team's size through getTeamBlock and overwrites the placeholders. The caller's name, realm
 * and URL are kept on the activity, where the task can read them.
 */
package com.syratec.android.wow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.thread.ProcessManager;
import com.syratec.android.wow.data.ArenaTeam;

public class ArenaActivity extends Activity {
    /**
     * Extra keys read in loadArenaDetails. Controller.startArenaActivity writes the same literal
     * strings rather than these constants, so a renamed key must be changed in both places.
     */
    public static final String EXTRA_ARENA_URL = "extra_arena_url";
    public static final String EXTRA_CHAR_NAME = "extra_char_name";
    public static final String EXTRA_CHAR_REALM = "extra_char_realm";
    private String callerCharName, callerCharRealm;

    private String url;

    /**
     * requestWindowFeature has to come before setContentView, because Android rejects window
     * features once content has been added.
     */
    protected void onCreate(Bundle savedInstanceState) {
        CLog.init(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (WowPrefsActivity.getHideNotificationBar(this))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Wow.setContext(this);
        setContentView(R.layout.activity_arena);
        initArenaBlocks();
        loadArenaDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only after creation, so each return to this screen logs and
        // sends a navigation event.
        CLog.log("NAV", "Arena");
        EventTracker.sendAsync(EventTracker.Categories.NAVIGATION,
                EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.OPEN_ACTIVITY, Wow
                .getActivityId(this));

    }

    /**
     * Each block's type label gets its translated size name. The season, weekly and column headers
     * are looked up from the activity root rather than inside a team block.
     */
    private void initArenaBlocks() {
        findTextView(getTeamBlock(2), R.id.arena_type).setText(
                WTr.getTranslationOf(this, "armory.labels.2v2"));
        findTextView(getTeamBlock(3), R.id.arena_type).setText(
                WTr.getTranslationOf(this, "armory.labels.3v3"));
        findTextView(getTeamBlock(5), R.id.arena_type).setText(
                WTr.getTranslationOf(this, "armory.labels.5v5"));
        findTextView(R.id.arena_label_saison).setText(
                WTr.getTranslationOf(this, "armory.labels.season"));
        findTextView(R.id.arena_label_semaine).setText(
                WTr.getTranslationOf(this, "armory.labels.thisweek"));
        // Joins two translations into one header, for example "Games" and "Win %" become "Games
        // (Win %)". String.valueOf turns a null translation into the text "null" instead of
        // throwing.
        String label_combats = new StringBuilder(String.valueOf(WTr.getTranslationOf(this,
                "armory.labels.games"))).append(" (")
                .append(
                        WTr.getTranslationOf(this, "armory.labels.winpercentage"))
                .append(")").toString();
        findTextView(R.id.arena_label_combats).setText(label_combats);
        findTextView(R.id.arena_label_winlost).setText(
                WTr.getTranslationOf(this, "armory.labels.win-loss"));
        findTextView(R.id.arena_label_winlost_semaine).setText(
                WTr.getTranslationOf(this, "armory.labels.win-loss"));
        findTextView(R.id.arena_label_combats_semaine).setText(label_combats);
        fillLabel(2);
        fillLabel(3);
        fillLabel(5);
    }

    /**
     * Puts the no-team text on both the members button and the rating view of one block; fillInfo
     * replaces both when a team of that size arrives.
     */
    private void fillLabel(int block) {
        findTextView(getTeamBlock(block), R.id.arena_see_members).setText(
                WTr.getTranslationOf(this, "armory.labels.noteam"));
        findTextView(getTeamBlock(block), R.id.arena_team_cote).setText(
                WTr.getTranslationOf(this, "armory.labels.noteam"));
    }

    /**
     * The cast needs the view to be a TextView. The members Button qualifies because Button
     * extends TextView.
     */
    private TextView findTextView(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    private TextView findTextView(int id) {
        return (TextView) findViewById(id);
    }

    /**
     * The team size must be 2, 3 or 5. For any other size getTeamBlock returns null and the first
     * lookup below throws a NullPointerException.
     */
    private void fillInfo(ArenaTeam team) {
        View block = getTeamBlock(team.getTeamSize());
        findTextView(block, R.id.arena_type).setTextColor(Color.BLACK);
        findTextView(block, R.id.arena_team_cote).setTextColor(Color.BLACK);
        findTextView(block, R.id.arena_team_name).setText(team.getName());
        findTextView(block, R.id.arena_team_cote).setText(
                new StringBuilder(String.valueOf(WTr.getTranslationOf(this,
                        "armory.labels.ratingcolon"))).append(team.getRating())
                        .toString());
        findTextView(block, R.id.arena_personal_cote)
                .setText(
                        new StringBuilder(String.valueOf(WTr.getTranslationOf(this,
                                "armory.labels.personalratingcolon"))).append(
                                team.getCallerContribution()).toString());
        // Makes the badge and rank icon visible and binds the members button to this team,
        // replacing the placeholder text that fillLabel set.
        block.findViewById(R.id.arena_badge_cache).setVisibility(View.VISIBLE);
        ImageView icon = (ImageView) block.findViewById(R.id.arena_icon);
        int iconRes = getRankIcon(team);
        icon.setImageResource(iconRes);
        icon.setVisibility(View.VISIBLE);
        Button button = ((Button) block.findViewById(R.id.arena_see_members));
        button.setOnClickListener(new TeamInfoShower(team));
        button.setText(WTr.getTranslationOf(this,
                "armory.labels.header.arenateams"));
        int played = team.getSeasonGamesPlayed();
        int won = team.getSeasonGamesWon();
        int perc;
        // The win percentage uses integer division and truncates: 7 wins out of 9 games gives 700
        // / 9 = 77. The zero check avoids dividing by zero for a team with no games.
        if (played == 0)
            perc = 0;
        else
            perc = (won * 100 / played);
        findTextView(
                block,
                R.id.arena_combats)
                .setText(
                        String.format("%s (%s%%)", Integer.valueOf(played),
                                Integer.valueOf(perc)));
        // Losses are derived as played minus won, so 7 wins out of 9 games shows "7-2". The weekly
        // counters below fill the second column the same way.
        findTextView(block, R.id.arena_winlost).setText(
                String.format("%s-%s", Integer.valueOf(won),
                        Integer.valueOf(played - won)));
        played = team.getGamesPlayed();
        won = team.getGamesWon();
        if (played == 0)
            perc = 0;
        else
            perc = (won * 100 / played);
        findTextView(block, R.id.arena_combats_semaine).setText(
                String.format("%s (%s%%)", Integer.valueOf(played),
                        Integer.valueOf(perc)));
        findTextView(block, R.id.arena_winlost_semaine).setText(
                String.format("%s-%s", Integer.valueOf(won),
                        Integer.valueOf(played - won)));
    }

    /**
     * Picks the badge from the ranking. A rank of 0 keeps the default arena_6, any other rank
     * below 4 gives arena_2, below 60 gives arena_3, below 500 gives arena_4, below 1500 gives
     * arena_5, and 1500 or more falls back to arena_6. For example, rank 59 gives arena_3 and rank
     * 60 gives arena_4.
     */
    private int getRankIcon(ArenaTeam team) {
        int iconRes = R.drawable.arena_6;
        int rank = team.getRanking();
        if (rank != 0)
            if (rank < 4)
                iconRes = R.drawable.arena_2;
            else if (rank < 60)
                iconRes = R.drawable.arena_3;
            else if (rank < 500)
                iconRes = R.drawable.arena_4;
            else if (rank < 1500)
                iconRes = R.drawable.arena_5;
        return iconRes;
    }

    /**
     * Missing extras come back as null. The URL is also kept in a field so that getTeamBlock can
     * include it in its log message.
     */
    private void loadArenaDetails() {
        url = getIntent().getStringExtra(EXTRA_ARENA_URL);
        callerCharName = getIntent().getStringExtra(EXTRA_CHAR_NAME);
        callerCharRealm = getIntent().getStringExtra(EXTRA_CHAR_REALM);
        LoadTask loadTask = new LoadTask(this);
        loadTask.execute(new String[]{url});
    }

    /**
     * Click listener bound to one team; it opens a dialog titled with the translated team header
     * that lists that team's member names.
     */
    private class TeamInfoShower implements android.view.View.OnClickListener {
        private ArenaTeam team;

        public TeamInfoShower(ArenaTeam team) {
            super();
            this.team = team;
        }

        public void onClick(View v) {
            if (v.getId() == R.id.arena_see_members) {
                final Context context = ArenaActivity.this;
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ArenaActivity.this);
                builder.setTitle(WTr.getTranslationOf(context,
                        "armory.labels.header.arenateams"));
                builder.setItems(team.getMemberNames(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int item) {
                                team.getMemberNames()[item].toString();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

    }

    /**
     * Takes the URL as its parameter, publishes ArenaTeam objects as progress and returns one of
     * the Integer status constants below. As an inner class it reads the activity's fields and
     * calls fillInfo directly.
     */
    public class LoadTask extends AsyncTask<String, ArenaTeam, Integer> {
        private final Integer NO_CHARACTER_ERROR = new Integer(666);
        private final Integer NETWORK_ERROR = new Integer(777);
        private final Integer ARMORY_UNAVAILABLE_ERROR = new Integer(888);
        private final Integer CHARACTER_LOADED = new Integer(999);
        private final Integer UNKOWN_ERROR = new Integer(1001);
        private final Integer CANCEL = new Integer(1849);
        private Context context;

        LoadTask(Context context) {
            this.context = context;
        }

        public String getCallerCharName() {
            return callerCharName;
        }

        /**
         * Runs on the UI thread after publishProgress. Only the first team of each batch is used,
         * so each team needs its own publish call.
         */
        @Override
        protected void onProgressUpdate(ArenaTeam... values) {
            ArenaTeam team = values[0];
            fillInfo(team);
        }

        /**
         * publishProgress is protected and final in AsyncTask, so this public wrapper is how code
         * outside the task can hand a team to the UI thread.
         */
        public void publish(ArenaTeam team) {
            publishProgress(team);
        }

        /**
         * Returns CANCEL when ProcessManager reports an interruption and CHARACTER_LOADED
         * otherwise. Any exception is logged and mapped to NETWORK_ERROR.
         */
        protected Integer doInBackground(String... params) {
            String arenaUrl = params[0];
            try {
                if (ProcessManager.interrupted())
                    return CANCEL;

                return CHARACTER_LOADED;
            } catch (Exception network) {
                CLog.e("Bad assert", network);
                return NETWORK_ERROR;
            }
        }

    }

    /**
     * Maps team sizes 2, 3 and 5 to their block views. Any other size is logged together with the
     * current URL and yields null, which callers must not dereference.
     */
    private View getTeamBlock(int teamSize) {
        View view;
        if (teamSize == 2)
            view = findViewById(R.id.arena_2vs2);
        else if (teamSize == 3)
            view = findViewById(R.id.arena_3vs3);
        else if (teamSize == 5)
            view = findViewById(R.id.arena_5vs5);
        else {
            view = null;
            CLog.d("ArenaActivity", "getTeamBlock(" + teamSize + ") from "
                    + url);
        }
        return view;
    }

}
