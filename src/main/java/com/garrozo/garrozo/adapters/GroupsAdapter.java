package com.garrozo.garrozo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garrozo.garrozo.MainActivity;
import com.garrozo.garrozo.R;
import com.garrozo.garrozo.helper.GroupsList;
import com.garrozo.garrozo.helper.SQLiteHandler;

import java.util.List;

/**
 * This class manages custom GroupsAdapter class
 */
public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.ViewHolder> {
    
    // It will be used to store a list of groups
    private List<GroupsList> groupsLists;
    
    // It will be used to store the context
    private Context context;
    
    // It will be used to store the Database Handler
    private SQLiteHandler db;
    
    /**
     * GroupsAdapter Constructor
     * 
     * @param groups_list
     * @param context 
     */
    public GroupsAdapter(List<GroupsList> groups_list, Context context) {
    
        // Initialize list of groups
        this.groupsLists = groups_list;

        // Get context
        this.context = context;
        
    } 
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView adds the row itself, so attachToRoot stays false.
        View groupsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.groups_list, parent, false);

        ViewHolder viewHolder = new ViewHolder(groupsView);
        
        return viewHolder;
        
    }

    
    /**
     * Binds row i. It outlines the button in #01c0c8 when its list ID equals
     * MainActivity.selected_group, then tags the button with that ID and shows the group name
     * after a leading space. Only one group can be selected at a time, and the choice is held in
     * the static MainActivity.selected_group.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
    
        // Initialize Group List
        final GroupsList currentGroup = groupsLists.get(i);
        
        // Set GradientDrawable
        if (MainActivity.selected_group == currentGroup.getList_id()) {
            
            // Create GradientDrawable
            GradientDrawable drawable  = new GradientDrawable();
            
            // Set a stroke
            drawable.setStroke(3, Color.parseColor("#01c0c8"));
            
            // Check if Build.VERSION is less 16
            if (Build.VERSION.SDK_INT < 16) {
                
                // Set background
                viewHolder.select_group.setBackgroundDrawable(drawable);
                
            } else {
                
                // Set background
                viewHolder.select_group.setBackground(drawable);
                
            }
        } else {

            // A recycled row drops the outline of the group it showed before
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(3, Color.parseColor("#FFFFFF"));
            viewHolder.select_group.setBackground(drawable);

        }

        // Set tag to select group
        viewHolder.select_group.setTag(currentGroup.getList_id());
        
        // Set text to select group
        viewHolder.select_group.setText(" " + currentGroup.getName());
        
        // Set Click Listener for select group
        viewHolder.select_group.setOnClickListener(new View.OnClickListener() {
            
            // Toggles the single selection. Clicking the selected group whitens its outline and
            // sets selected_group to 0, which this code treats as "none selected". Clicking
            // another group first whitens the visible rows, then outlines this one and stores its
            // ID. The reset assumes the RecyclerView is exactly four parents above the button; any
            // other nesting in groups_list makes the cast throw ClassCastException.
            @Override
            public void onClick(View v) {

                // Define deselected flag
                Integer deselected = 0;
                
                // Check if the item is selected
                if ( MainActivity.selected_group == (Integer) v.getTag() ) {
                    
                    // Create GradientDrawable
                    GradientDrawable drawable = new GradientDrawable();
                    
                    // Set a stroke
                    drawable.setStroke(3, Color.parseColor("#FFFFFF"));
                    
                    // Check the Build.VERSION number
                    if (Build.VERSION.SDK_INT < 16) {
                        
                        // Set background
                        v.setBackgroundDrawable(drawable);
                        
                    } else {
                        
                        // Set background
                        v.setBackground(drawable);
                        
                    }
                    
                    // Remove item from selected group
                    MainActivity.selected_group = 0;
                    
                    // Records that this click deselected the group, so the select branch below
                    // does not run for the same click.
                    deselected = deselected + 1;

                }
                
                // Check if deselected flag is less 1
                if (deselected < 1) {
                    
                    // Check the length of array
                    for (Integer i = 0; i < ((ViewGroup) v.getParent().getParent().getParent().getParent()).getChildCount(); i++) {
                        
                        // Set View
                        View group_row = null;
                        
                        // Get items from list groups
                        RecyclerView itemsList = (RecyclerView) v.getParent().getParent().getParent().getParent();
                        
                        // Get group
                        group_row = itemsList.getChildAt(i);
                        
                        // Check if it is exists
                        if ( group_row == null ) {
                            
                            // getChildAt returns null past the last attached child, so the loop
                            // stops there. Only rows currently attached to the RecyclerView are
                            // reset.
                            break;
                            
                        } else {
                            
                            // Create GradientDrawable
                            GradientDrawable drawable = new GradientDrawable();
                            
                            // Set a stroke
                            drawable.setStroke(3, Color.parseColor("#FFFFFF"));
                            
                            // Check if Build.VERSION is less 16
                            if (Build.VERSION.SDK_INT < 16) {
                                
                                // Set background
                                group_row.findViewById(R.id.select_group).setBackgroundDrawable(drawable);
                                
                            } else {
                                
                                // Set background
                                group_row.findViewById(R.id.select_group).setBackground(drawable);
                                
                            }
                            
                        }
                        
                    }
                    
                    // Create GradientDrawable
                    GradientDrawable drawable = new GradientDrawable();
                    
                    // Set a stroke
                    drawable.setStroke(3, Color.parseColor("#01c0c8"));
                    
                    // Check the Build.VERSION number
                    if (Build.VERSION.SDK_INT < 16) {
                        
                        // Set background
                        v.setBackgroundDrawable(drawable);
                        
                    } else {
                        
                        // Set background
                        v.setBackground(drawable);
                        
                    }
                    
                    // Add the ID of the selected group
                    MainActivity.selected_group = (Integer) v.getTag();

                }
                
            }
            
        });
        
    }

    
    @Override
    public int getItemCount() {
        // The count follows the list given to the constructor, which is held by reference.
        return groupsLists.size();
    }
    
    
    /**
     * ViewHolder for group items
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        
        public RelativeLayout relativeLayout;
        public Button select_group;
        
        
        /**
         * ViewHolder Constructor
         * 
         * @param itemView 
         */
        public ViewHolder(View itemView) {
            super(itemView);
            
            // The row layout must contain R.id.select_group, or binding throws a
            // NullPointerException.
            select_group = itemView.findViewById(R.id.select_group);

        }
        
    }
    
}
