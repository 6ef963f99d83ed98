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
import com.garrozo.garrozo.helper.AccountsList;
import com.garrozo.garrozo.helper.SQLiteHandler;

import java.util.List;

/**
 * This class manages custom AccountsAdapter class
 */
public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.ViewHolder> {

    // It will be used to store a list of accounts
    private List<AccountsList> accountsLists;

    // It will be used to store the context
    private Context context;

    // It will be used to store the database handler
    private SQLiteHandler db;
    
    /**
     * AccountsAdapter Constructor
     * 
     * @param accounts_list
     * @param context
     */
    public AccountsAdapter(List<AccountsList> accounts_list, Context context) {
    
        // Initialize list of accounts
        this.accountsLists = accounts_list;
        
        // Get context
        this.context = context;
        
    } 
 
    
    /**
     * RecyclerView adds the row to its parent itself, so the inflated view must not be attached
     * here (attachToRoot stays false).
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View accountsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.accounts_list, parent, false);

        ViewHolder viewHolder = new ViewHolder(accountsView);
        
        return viewHolder;
        
    }

    
    /**
     * Binds row i. It picks the network icon, outlines the button in #01c0c8 when the account ID
     * is already in MainActivity.selected_accounts, stores the ID as the button tag and shows the
     * user name after a leading space. The icon checks are separate ifs rather than else-ifs, so
     * when several substrings match, the last matching branch sets the icon. The tag must be an
     * Integer, because the click listener casts it back.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
    
        // Initialize Account List
        AccountsList currentAccount = accountsLists.get(i);
		
        // Check if network is blogger
        if ( currentAccount.getNetwork_name().contains("blogger")) {
            // Matching is by substring, so any network name containing "blogger" gets this icon.
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.blogger, 0, 0, 0);
        }
        
        // Check if network is flickr
        if ( currentAccount.getNetwork_name().contains("flickr")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flickr, 0, 0, 0);
        }
        
        // Check if network is google my business
        if ( currentAccount.getNetwork_name().contains("google_my_business")) {
            // Both Google network names, "google_my_business" and "google_plus", use the same
            // google icon.
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google, 0, 0, 0);
        }
        
        // Check if network is google plus
        if ( currentAccount.getNetwork_name().contains("google_plus")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google, 0, 0, 0);
        }
        
        // Check if network is imgur
        if ( currentAccount.getNetwork_name().contains("imgur")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.imgur, 0, 0, 0);
        }
        
        // Check if network is instagram
        if ( currentAccount.getNetwork_name().contains("instagram") && currentAccount.getNetwork_name().length() == 9) {
            // The length check of 9 limits this branch to the bare name "instagram". Suffixed
            // names such as "instagram_api" are handled by the branches below.
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.instagram, 0, 0, 0);
        }
        
        // Check if network is instagram api
        if ( currentAccount.getNetwork_name().contains("instagram_api")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.instagram, 0, 0, 0);
        }
        
        // Check if network is instagram insights
        if ( currentAccount.getNetwork_name().contains("instagram_insights")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.instagram, 0, 0, 0);
        }
        
        // Check if network is instagram profiles
        if ( currentAccount.getNetwork_name().contains("instagram_profiles")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.instagram, 0, 0, 0);
        }
        
        // Check if network is instagram stores
        if ( currentAccount.getNetwork_name().contains("instagram_stores")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.instagram, 0, 0, 0);
        }
        
        // Check if network is linkedin
        if ( currentAccount.getNetwork_name().contains("linkedin") && currentAccount.getNetwork_name().length() == 8) {
            // A length of 8 limits this branch to the bare "linkedin". The "_companies" and
            // "_pages" names have their own branches.
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.linkedin, 0, 0, 0);
        }
        
        // Check if network is linkedin companies
        if ( currentAccount.getNetwork_name().contains("linkedin_companies")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.linkedin, 0, 0, 0);
        }
        
        // Check if network is linkedin pages
        if ( currentAccount.getNetwork_name().contains("linkedin_pages")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.linkedin, 0, 0, 0);
        }
        
        // Check if network is medium
        if ( currentAccount.getNetwork_name().contains("medium")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.medium, 0, 0, 0);
        }
        
        // Check if network is odnoklassniki
        if ( currentAccount.getNetwork_name().contains("ok")) {
            // Any name containing "ok" reaches this branch. For example, "facebook" contains "ok",
            // and it only ends up with the facebook icon because the facebook branch comes later
            // and overwrites this one. Moving this check below the facebook checks would change
            // that result.
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.odnoklassniki, 0, 0, 0);
        }
        
        // Check if network is pinterest
        if ( currentAccount.getNetwork_name().contains("pinterest") && currentAccount.getNetwork_name().length() == 9) {
            // A length of 9 limits this branch to the bare "pinterest"; "pinterest_bot" is matched
            // next.
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pinterest, 0, 0, 0);
        }
        
        // Check if network is pinterest bot
        if ( currentAccount.getNetwork_name().contains("pinterest_bot")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pinterest, 0, 0, 0);
        }
        
        // Check if network is reddit
        if ( currentAccount.getNetwork_name().contains("reddit")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reddit, 0, 0, 0);
        }
        
        // Check if network is telegram
        if ( currentAccount.getNetwork_name().contains("telegram_channels")) {
            // Telegram is matched only through its "_channels" and "_groups" names. There is no
            // check for a bare "telegram".
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.telegram, 0, 0, 0);
        }
        
        // Check if network is telegram
        if ( currentAccount.getNetwork_name().contains("telegram_groups")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.telegram, 0, 0, 0);
        }
        
        // Check if network is tumblr
        if ( currentAccount.getNetwork_name().contains("tumblr")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tumblr, 0, 0, 0);
        }
        
        // Check if network is twitter
        if ( currentAccount.getNetwork_name().contains("twitter")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter, 0, 0, 0);
        }
        
        // Check if network is vimeo
        if ( currentAccount.getNetwork_name().contains("vimeo")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vimeo, 0, 0, 0);
        }
        
        // Check if network is vk
        if ( currentAccount.getNetwork_name().contains("vk") && currentAccount.getNetwork_name().length() == 2) {
            // A length of 2 limits this branch to exactly "vk", so "vk_communities" is handled by
            // the next branch.
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vk, 0, 0, 0);
        }
        
        // Check if network is vk communities
        if ( currentAccount.getNetwork_name().contains("vk_communities")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vk, 0, 0, 0);
        }
        
        // Check if network is wordpress
        if ( currentAccount.getNetwork_name().contains("wordpress") && currentAccount.getNetwork_name().length() == 9) {
            // A length of 9 limits this branch to the bare "wordpress"; "wordpress_platform" is
            // matched below.
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wordpress, 0, 0, 0);
        }
        
        // Check if network is wordpress platform
        if ( currentAccount.getNetwork_name().contains("wordpress_platform")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wordpress, 0, 0, 0);
        }
        
        // Check if network is youtube
        if ( currentAccount.getNetwork_name().contains("youtube")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.youtube, 0, 0, 0);
        }

        // Check if network is dailymotion
        if ( currentAccount.getNetwork_name().contains("dailymotion")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dailymotion, 0, 0, 0);
        }

        // Check if network is facebook
        if ( currentAccount.getNetwork_name().contains("facebook") && currentAccount.getNetwork_name().length() == 8) {
            // A length of 8 limits this branch to the bare "facebook". Each suffixed Facebook name
            // has its own branch below, and all of them use the same icon.
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);
        }

        // Check if network is facebook ad labels
        if ( currentAccount.getNetwork_name().contains("facebook_ad_labels")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);
        }

        // Check if network is facebook pages
        if ( currentAccount.getNetwork_name().contains("facebook_pages")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);
        }


        // Check if network is facebook groups
        if ( currentAccount.getNetwork_name().contains("facebook_groups")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);
        }

        // Check if network is facebook my pages
        if ( currentAccount.getNetwork_name().contains("facebook_my_pages")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);
        }

        // Check if network is facebook my groups
        if ( currentAccount.getNetwork_name().contains("facebook_my_groups")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);
        }

        // Check if network is facebook instant articles
        if ( currentAccount.getNetwork_name().contains("facebook_instant_articles")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);
        }

        // Check if network is whatsapp
        if ( currentAccount.getNetwork_name().contains("whatsapp")) {
            viewHolder.select_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.whatsapp, 0, 0, 0);
        }
        
        // Get items from selected accounts array
		if (MainActivity.selected_accounts.contains(currentAccount.getNetwork_id())) {
		
            // Check the length of array
            for (Integer j = 0; j < MainActivity.selected_accounts.size(); j++) {
            	
                // Check if the same values
                if (String.valueOf(MainActivity.selected_accounts.get(j)).length() == String.valueOf(currentAccount.getNetwork_id()).length()) {
                
                    // Create GradientDrawable
    				GradientDrawable drawable = new GradientDrawable();
		        
    				// Set a stroke
    				drawable.setStroke(3, Color.parseColor("#01c0c8"));
		        
    				// Check if Build.VERSION is less 16
    				if (Build.VERSION.SDK_INT < 16) {
				    
    				    // Set background
    				    viewHolder.select_account.setBackgroundDrawable(drawable);
				    
    				} else {
				    
    				    // Set background
    				    viewHolder.select_account.setBackground(drawable);
				    
    				}
		        
                }
                
            }
          
		} else {

            // A recycled row drops the outline of the account it showed before
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(3, Color.parseColor("#FFFFFF"));
            viewHolder.select_account.setBackground(drawable);

		}
		
		// Set tag to select account
		viewHolder.select_account.setTag(currentAccount.getNetwork_id());
		
		// Set text to select account
		viewHolder.select_account.setText(" " + currentAccount.getUser_name());
		
		// Set Click Listener for select account
		viewHolder.select_account.setOnClickListener(new View.OnClickListener() {
		    
            // Toggles the account in MainActivity.selected_accounts. When the tagged ID is
            // present, it is removed, the outline turns white, and deselected becomes 1 so the add
            // branch is skipped. Otherwise the outline turns #01c0c8 and the ID is appended. The
            // (Integer) cast makes remove() use the Object overload, which deletes the ID value
            // rather than the element at that index. For example, with [5, 12], remove((Integer)
            // 5) leaves [12], while remove(5) as an int would throw IndexOutOfBoundsException. The
            // selection is held in the static list, not in this adapter.
            @Override
            public void onClick(View v) {

                // Set deselected flag
                Integer deselected = 0;
                
                // Check if the item is selected
                if ( MainActivity.selected_accounts.contains(v.getTag())) {

                    // Check the length of array
                    for (Integer i = 0; i < MainActivity.selected_accounts.size(); i++) {

                        // Check if has same values
                        if (String.valueOf(MainActivity.selected_accounts.get(i)).length() == String.valueOf(v.getTag()).length()) {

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

                            // Remove item from selected accounts array
                            MainActivity.selected_accounts.remove(
                                    (Integer) v.getTag()
                            );
                            
                            // Set deselected flag
                            deselected = 1;

                        }
                        
                    }
                    
                }
                
                // Check the deselected flag
                if (deselected < 1) {
                    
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
                    
                    // Add the ID of the selected account
                    MainActivity.selected_accounts.add(
                            (Integer) v.getTag()
                    );

                }
                
            }
            
        });
        
    }

    
    @Override
    public int getItemCount() {
        // The count follows the list given to the constructor. That list is held by reference, so
        // changes to it appear only after the adapter is notified.
        return accountsLists.size();
    }
    
    
    /**
     * ViewHolder for account items
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
    
        public RelativeLayout relativeLayout;
        public Button select_account;
        
        /**
         * ViewHolder Constructor
         * 
         * @param itemView 
         */
        public ViewHolder(View itemView) {
            super(itemView);
            
            // The row layout must contain R.id.select_account, otherwise select_account stays null
            // and every bind throws a NullPointerException.
            select_account = itemView.findViewById(R.id.select_account);

        }
        
    }
    /**
     * Function that returns the position of specific value in an array of ints
     * 
     * @param array
     * @param key
     * @return 
     */
    public static int findIndex(int array[], int key) {
        
        // Check if array is null
        if(array == null) {
            // A null array is reported the same way as a key that is not found.
            return -1;
        }
        
        // Initialize Array Length
        int len = array.length;
        // Linear scan from index 0 where the first match wins, e.g. findIndex({4, 7, 7}, 7)
        // returns 1.
        int i = 0;
        
        // Run through array
        while(i < len) {
            if(array[i] == key) {
                return i;
            } else {
                i = i + 1;
            }
        }
        // Also returned for an empty array.
        return -1;
        
    }
    
}
