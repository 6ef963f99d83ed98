package com.garrozo.garrozo.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrozo.garrozo.MainActivity;
import com.garrozo.garrozo.R;
import com.garrozo.garrozo.adapters.QueueAdapter;

import java.util.ArrayList;

/**
 * Queue tab: the posts waiting on this device to be published by hand, ten a page
 */
public class Queue extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_queue, container, false);

        final MainActivity activity = (MainActivity) getActivity();

        // MainActivity's receiver fills this list and notifies the adapter
        activity.queueLists = new ArrayList<>();
        activity.queueAdapter = new QueueAdapter(activity.queueLists, activity);

        RecyclerView posts = (RecyclerView) view.findViewById(R.id.queue_posts);
        posts.setLayoutManager(new LinearLayoutManager(activity));
        posts.setAdapter(activity.queueAdapter);

        // The receiver tags the older and newer buttons with the page each leads to
        View.OnClickListener showTaggedPage = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(activity, (Integer) v.getTag());
            }
        };

        view.findViewById(R.id.old_queue_posts).setOnClickListener(showTaggedPage);
        view.findViewById(R.id.new_queue_posts).setOnClickListener(showTaggedPage);

        view.findViewById(R.id.refresh_queue_posts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(activity, 1);
            }
        });

        showPage(activity, 1);

        return view;
    }

    /**
     * Loads a page of the queue through MainActivity's receiver
     */
    private static void showPage(Context context, int page) {

        Intent intent = new Intent(MainActivity.BROADCAST_ACTION);
        intent.putExtra("type", "refresh_queue");
        intent.putExtra("page", page);
        context.sendBroadcast(intent);

    }
}
