/*
 * Builds the History tab. It inflates the list, gives MainActivity a fresh posts list and an
 * adapter over it, and then broadcasts update_history so MainActivity's receiver loads the posts
 * into that list. The list and the adapter are kept on the activity so the receiver can reach
 * them.
 */
package com.garrozo.garrozo.fragments;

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
import com.garrozo.garrozo.adapters.PostsAdapter;

import java.util.ArrayList;

/**
 * History tab: the user's posts on the server
 */
public class History extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history, container, false);

        // Assumes the host is MainActivity; any other host throws ClassCastException here.
        MainActivity activity = (MainActivity) getActivity();

        // MainActivity's receiver fills this list and notifies the adapter
        activity.postsLists = new ArrayList<>();
        // Replacing both objects on every view creation means the receiver always fills the list
        // that the current view displays.
        activity.postsAdapter = new PostsAdapter(activity.postsLists, activity);

        RecyclerView posts = (RecyclerView) view.findViewById(R.id.posts);
        posts.setLayoutManager(new LinearLayoutManager(activity));
        posts.setAdapter(activity.postsAdapter);

        // Load the posts through MainActivity's receiver
        Intent intent = new Intent(MainActivity.BROADCAST_ACTION);
        // Sent last, after the adapter is attached, so posts the receiver adds land in a list
        // already bound to this RecyclerView.
        intent.putExtra("type", "update_history");
        activity.sendBroadcast(intent);

        return view;
    }
}
