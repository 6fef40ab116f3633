package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: lists the players that the manifest declares, by their labels, and opens the one
 * that is tapped. The players' Up leads back here (activity_000_classes).
 */
public class LauncherActivity extends AndromoActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        recycler.setAdapter(new PlayerAdapter(getPlayers()));
    }

    /** Every activity that the manifest declares, but this one, in the manifest's order. */
    private List<ActivityInfo> getPlayers() {
        List<ActivityInfo> players = new ArrayList<ActivityInfo>();
        try {
            for (ActivityInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (!info.name.equals(getClass().getName())) {
                    players.add(info);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return players;
    }

    private class PlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ActivityInfo> players;

        PlayerAdapter(List<ActivityInfo> players) {
            this.players = players;
        }

        @Override
        public int getItemCount() {
            return players.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ActivityInfo player = players.get(position);
            ((TextView) holder.itemView).setText(player.loadLabel(getPackageManager()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent().setClassName(LauncherActivity.this, player.name));
                }
            });
        }
    }
}
