/*
 * Binds a list of PostsList entries into RecyclerView rows, each showing a post's image, title,
 * body, timing, target networks and a delete button. onCreateViewHolder inflates the posts_list
 * layout, and ViewHolder resolves every child view once per inflated row. onBindViewHolder fills
 * those views for a position: it hides every network label, then re-shows the ones named in the
 * post's profile array. The delete button sends an authenticated Volley POST and, on success,
 * sends a broadcast instead of editing the list. One non-cancelable ProgressDialog, built in the
 * constructor, is shared by all rows and toggled through showDialog and hideDialog.
 */
package com.garrozo.garrozo.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garrozo.garrozo.MainActivity;
import com.garrozo.garrozo.R;
import com.garrozo.garrozo.app.AppConfig;
import com.garrozo.garrozo.app.AppController;
import com.garrozo.garrozo.helper.GetTime;
import com.garrozo.garrozo.helper.PostsList;
import com.garrozo.garrozo.helper.SQLiteHandler;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This adapter load the posts lists
 * 
 */
public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.ViewHolder>{

    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder always read the caller's
     * current contents. The caller must notify the adapter after changing this list so
     * RecyclerView's view of it stays in step.
     */
    private List<PostsList> postsLists;
    private Context context;
    /**
     * Assigned anew on each delete click and used only to read the stored access token for that
     * click's request.
     */
    private SQLiteHandler db;
    /**
     * One dialog shared by every row. It is built from the constructor's context, so that context
     * must be able to show a window, such as an Activity.
     */
    private ProgressDialog pDialog;

    /**
     * PostsAdapter's constructor
     *
     * @param postsLists
     * @param context
     */
    public PostsAdapter(List<PostsList> postsLists, Context context){

        super();
        this.postsLists = postsLists;
        
        this.context = context;
        
        // Created once here rather than per click, so overlapping delete requests reuse one
        // dialog. setCancelable(false) stops the back button from dismissing it while a request is
        // in flight.
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
    }

    /**
     * Creates a view
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public PostsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the row
        // still takes its layout parameters from parent.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.posts_list, parent, false);

        PostsAdapter.ViewHolder viewHolder = new PostsAdapter.ViewHolder(view);

        return viewHolder;
    }

    /**
     * Returns the view content
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(final PostsAdapter.ViewHolder holder, final int position) {

        // get throws for an out-of-range position, so getItemCount must keep matching the list's
        // real size.
        final PostsList postsListsPosts = postsLists.get(position);

        String post_image = postsListsPosts.getImg();
        
        String post_video = postsListsPosts.getVideo();

        String post_title = postsListsPosts.getTitle();

        // Boxed Integers that are passed to GetTime and then compared to pick the time icon.
        Integer timeFrom = postsListsPosts.timeFrom();

        Integer timeTo = postsListsPosts.timeTo();

        // Expected to hold objects that each carry a network_name string. It must not be null,
        // because isNull is called on it directly.
        JSONArray all_profiles = postsListsPosts.getAll_profiles();

        // Rows are recycled, so every network label is hidden first; otherwise labels turned on
        // for a previous post would stay visible here. Only the matches found in the loop below
        // are turned back on.
        holder.blogger.setVisibility(View.GONE);
        holder.dailymotion.setVisibility(View.GONE);
        holder.facebook.setVisibility(View.GONE);
        holder.facebook_ad_labels.setVisibility(View.GONE);
        holder.facebook_pages.setVisibility(View.GONE);
        holder.facebook_groups.setVisibility(View.GONE);
        holder.facebook_my_pages.setVisibility(View.GONE);
        holder.facebook_my_groups.setVisibility(View.GONE);
        holder.facebook_instant_articles.setVisibility(View.GONE);
        holder.flickr.setVisibility(View.GONE);
        holder.google_my_business.setVisibility(View.GONE); 
        holder.google_plus.setVisibility(View.GONE);
        holder.imgur.setVisibility(View.GONE);
        holder.instagram.setVisibility(View.GONE);
        holder.instagram_api.setVisibility(View.GONE);
        holder.instagram_stories.setVisibility(View.GONE);
        holder.instagram_insights.setVisibility(View.GONE);
        holder.instagram_profiles.setVisibility(View.GONE);
        holder.linkedin.setVisibility(View.GONE);
        holder.linkedin_companies.setVisibility(View.GONE);
        holder.linkedin_pages.setVisibility(View.GONE);
        holder.medium.setVisibility(View.GONE);
        holder.ok.setVisibility(View.GONE);
        holder.pinterest.setVisibility(View.GONE);
        holder.pinterest_bot.setVisibility(View.GONE);
        holder.reddit.setVisibility(View.GONE);
        holder.telegram_channels.setVisibility(View.GONE);
        holder.telegram_groups.setVisibility(View.GONE);
        holder.tumblr.setVisibility(View.GONE);
        holder.twitter.setVisibility(View.GONE);
        holder.vimeo.setVisibility(View.GONE);
        holder.vk.setVisibility(View.GONE);
        holder.vk_communities.setVisibility(View.GONE);
        holder.wordpress.setVisibility(View.GONE);
        holder.wordpress_platform.setVisibility(View.GONE);
        holder.youtube.setVisibility(View.GONE);

        // JSONArray.isNull(0) is true both when the array is empty and when its first entry is
        // JSON null. Either case skips the loop and leaves every label hidden.
        if(!all_profiles.isNull(0)){

            // Each entry is tested against every network phrase in turn, and the tests are not
            // exclusive. One entry could therefore turn on more than one label if its name
            // contains several tested phrases.
            for (int b = 0; b < all_profiles.length(); b++) {

                try {

                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Blogger")) {
                        holder.blogger.setVisibility(View.VISIBLE);
                        // The leading space separates the label text from the left-side icon set
                        // on the next line. Every network label below follows the same pattern.
                        holder.blogger.setText(" " + context.getString(R.string.blogger));
                        holder.blogger.setCompoundDrawablesWithIntrinsicBounds(R.drawable.blogger, 0, 0, 0);

                    }

                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Dailymotion")) {
                        holder.dailymotion.setVisibility(View.VISIBLE);
                        holder.dailymotion.setText(" " + context.getString(R.string.dailymotion));                         
                        holder.dailymotion.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dailymotion, 0, 0, 0);
                    }

                    // contains alone would also match "Facebook Pages" and the other Facebook
                    // variants. The length test of 8, the length of "Facebook", limits this label
                    // to the plain name; "Facebook Pages" has length 14 and fails it.
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Facebook") && all_profiles.getJSONObject(b).getString("network_name").length() == 8) {
                        holder.facebook.setVisibility(View.VISIBLE);
                        holder.facebook.setText(" " + context.getString(R.string.facebook));                  
                        holder.facebook.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);                        
                    }

                    // Variant phrases need no length test, because a longer phrase cannot appear
                    // inside the plain name. All Facebook variants reuse the facebook drawable.
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Facebook Ad Labels")) {
                        holder.facebook_ad_labels.setVisibility(View.VISIBLE);
                        holder.facebook_ad_labels.setText(" " + context.getString(R.string.facebook_ad_labels));  
                        holder.facebook_ad_labels.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);
                    }
                    
                    // "Facebook My Pages" does not contain "Facebook Pages", because "My " sits in
                    // between. That name lights only facebook_my_pages, not this label too.
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Facebook Pages")) {
                        holder.facebook_pages.setVisibility(View.VISIBLE);
                        holder.facebook_pages.setText(" " + context.getString(R.string.facebook_pages));
                        holder.facebook_pages.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);
                    }
                    
                    // Likewise, "Facebook My Groups" does not contain "Facebook Groups", so these
                    // two group labels do not switch each other on.
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Facebook Groups")) {
                        holder.facebook_groups.setVisibility(View.VISIBLE);
                        holder.facebook_groups.setText(" " + context.getString(R.string.facebook_groups));    
                        holder.facebook_groups.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);                          
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Facebook My Pages")) {
                        holder.facebook_my_pages.setVisibility(View.VISIBLE);
                        holder.facebook_my_pages.setText(" " + context.getString(R.string.facebook_my_pages)); 
                        holder.facebook_my_pages.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Facebook My Groups")) {
                        holder.facebook_my_groups.setVisibility(View.VISIBLE);
                        holder.facebook_my_groups.setText(" " + context.getString(R.string.facebook_my_groups)); 
                        holder.facebook_my_groups.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);                        
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Facebook Instant Articles")) {
                        holder.facebook_instant_articles.setVisibility(View.VISIBLE);
                        holder.facebook_instant_articles.setText(" " + context.getString(R.string.facebook_instant_articles)); 
                        holder.facebook_instant_articles.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Flickr")) {
                        holder.flickr.setVisibility(View.VISIBLE);
                        holder.flickr.setText(" " + context.getString(R.string.flickr));                         
                        holder.flickr.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flickr, 0, 0, 0);                        
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Google My Business")) {
                        holder.google_my_business.setVisibility(View.VISIBLE);
                        holder.google_my_business.setText(" " + context.getString(R.string.google_my_business));    
                        holder.google_my_business.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google, 0, 0, 0);                        
                    }
                    
                    // Both Google variants share the google drawable and differ only in their
                    // label text.
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Google Plus")) {
                        holder.google_plus.setVisibility(View.VISIBLE);
                        holder.google_plus.setText(" " + context.getString(R.string.google_plus));    
                        holder.google_plus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google, 0, 0, 0);                        
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Imgur")) {
                        holder.imgur.setVisibility(View.VISIBLE);
                        holder.imgur.setText(" " + context.getString(R.string.imgur));
                        holder.imgur.setCompoundDrawablesWithIntrinsicBounds(R.drawable.imgur, 0, 0, 0); 
                    }
                    
                    // Length 9 is the length of "Instagram". This keeps "Instagram Api" (13) or
                    // "Instagram Stories" (17) from also turning on the plain label.
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Instagram") && all_profiles.getJSONObject(b).getString("network_name").length() == 9) {
                        holder.instagram.setVisibility(View.VISIBLE);
                        holder.instagram.setText(" " + context.getString(R.string.instagram));
                        holder.instagram.setCompoundDrawablesWithIntrinsicBounds(R.drawable.instagram, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Instagram Api")) {
                        holder.instagram_api.setVisibility(View.VISIBLE);
                        holder.instagram_api.setText(" " + context.getString(R.string.instagram_api));
                        holder.instagram_api.setCompoundDrawablesWithIntrinsicBounds(R.drawable.instagram, 0, 0, 0); 
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Instagram Insights")) {
                        holder.instagram_insights.setVisibility(View.VISIBLE);
                        holder.instagram_insights.setText(" " + context.getString(R.string.instagram_insights));
                        holder.instagram_insights.setCompoundDrawablesWithIntrinsicBounds(R.drawable.instagram, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Instagram Profiles")) {
                        holder.instagram_profiles.setVisibility(View.VISIBLE);
                        holder.instagram_profiles.setText(" " + context.getString(R.string.instagram_profiles));
                        holder.instagram_profiles.setCompoundDrawablesWithIntrinsicBounds(R.drawable.instagram, 0, 0, 0);                        
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Instagram Stories")) {
                        holder.instagram_stories.setVisibility(View.VISIBLE);
                        holder.instagram_stories.setText(" " + context.getString(R.string.instagram_stories));
                        holder.instagram_stories.setCompoundDrawablesWithIntrinsicBounds(R.drawable.instagram, 0, 0, 0);                        
                    }
                    
                    // Length 8 is the length of "Linkedin". This keeps "Linkedin Pages" and
                    // "Linkedin Companies" from switching on the plain label as well.
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Linkedin") && all_profiles.getJSONObject(b).getString("network_name").length() == 8) {
                        holder.linkedin.setVisibility(View.VISIBLE);
                        holder.linkedin.setText(" " + context.getString(R.string.linkedin));
                        holder.linkedin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.linkedin, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Linkedin Companies")) {
                        holder.linkedin_companies.setVisibility(View.VISIBLE);                        
                        holder.linkedin_companies.setCompoundDrawablesWithIntrinsicBounds(R.drawable.linkedin, 0, 0, 0);                        
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Linkedin Pages")) {
                        holder.linkedin_pages.setVisibility(View.VISIBLE);
                        holder.linkedin_pages.setText(" " + context.getString(R.string.linkedin_pages));
                        holder.linkedin_pages.setCompoundDrawablesWithIntrinsicBounds(R.drawable.linkedin, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Medium")) {
                        holder.medium.setVisibility(View.VISIBLE);
                        holder.medium.setText(" " + context.getString(R.string.medium));
                        holder.medium.setCompoundDrawablesWithIntrinsicBounds(R.drawable.medium, 0, 0, 0);
                    }
                    
                    // The test is case-sensitive, so the lowercase "ok" inside "Facebook" does not
                    // turn this label on.
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Ok")) {
                        holder.ok.setVisibility(View.VISIBLE);                        
                        holder.ok.setText(" " + context.getString(R.string.ok));                        
                        holder.ok.setCompoundDrawablesWithIntrinsicBounds(R.drawable.odnoklassniki, 0, 0, 0);                        
                    }
                    
                    // Length 9 matches "Pinterest" exactly, so "Pinterest Bot" (13) shows only
                    // pinterest_bot.
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Pinterest") && all_profiles.getJSONObject(b).getString("network_name").length() == 9) {
                        holder.pinterest.setVisibility(View.VISIBLE);
                        holder.pinterest.setText(" " + context.getString(R.string.pinterest)); 
                        holder.pinterest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pinterest, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Pinterest Bot")) {
                        holder.pinterest_bot.setVisibility(View.VISIBLE);
                        holder.pinterest_bot.setText(" " + context.getString(R.string.pinterest_bot)); 
                        holder.pinterest_bot.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pinterest, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Reddit")) {
                        holder.reddit.setVisibility(View.VISIBLE);
                        holder.reddit.setText(" " + context.getString(R.string.reddit)); 
                        holder.reddit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reddit, 0, 0, 0);
                    }
                    
                    // Telegram has only these two variant labels and no plain one, so no length
                    // test is involved.
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Telegram Channels")) {
                        holder.telegram_channels.setVisibility(View.VISIBLE);
                        holder.telegram_channels.setText(" " + context.getString(R.string.telegram_channels)); 
                        holder.telegram_channels.setCompoundDrawablesWithIntrinsicBounds(R.drawable.telegram, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Telegram Groups")) {
                        holder.telegram_groups.setVisibility(View.VISIBLE);
                        holder.telegram_groups.setText(" " + context.getString(R.string.telegram_groups)); 
                        holder.telegram_groups.setCompoundDrawablesWithIntrinsicBounds(R.drawable.telegram, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Tumblr")) {
                        holder.tumblr.setVisibility(View.VISIBLE);
                        holder.tumblr.setText(" " + context.getString(R.string.tumblr)); 
                        holder.tumblr.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tumblr, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Twitter")) {
                        holder.twitter.setVisibility(View.VISIBLE);
                        holder.twitter.setText(" " + context.getString(R.string.twitter));
                        holder.twitter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Vimeo")) {
                        holder.vimeo.setVisibility(View.VISIBLE);
                        holder.vimeo.setText(" " + context.getString(R.string.vimeo));
                        holder.vimeo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vimeo, 0, 0, 0);
                    }
                    
                    // Length 2 restricts this label to the exact name "Vk", so "Vk Communities"
                    // shows only vk_communities.
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Vk") && all_profiles.getJSONObject(b).getString("network_name").length() == 2) {
                        holder.vk.setVisibility(View.VISIBLE);
                        holder.vk.setText(" " + context.getString(R.string.vk));
                        holder.vk.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vk, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Vk Communities")) {
                        holder.vk_communities.setVisibility(View.VISIBLE);
                        holder.vk_communities.setText(" " + context.getString(R.string.vk_communities));
                        holder.vk_communities.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vk, 0, 0, 0);
                    }
                                        
                    // Length 9 is the length of "Wordpress", so "Wordpress Platform" (18) shows
                    // only wordpress_platform.
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Wordpress") && all_profiles.getJSONObject(b).getString("network_name").length() == 9) {
                        holder.wordpress.setVisibility(View.VISIBLE);
                        holder.wordpress.setText(" " + context.getString(R.string.wordpress)); 
                        holder.wordpress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wordpress, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Wordpress Platform")) {
                        holder.wordpress_platform.setVisibility(View.VISIBLE);
                        holder.wordpress_platform.setText(" " + context.getString(R.string.wordpress_platform)); 
                        holder.wordpress_platform.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wordpress, 0, 0, 0);
                    }
                    
                    if (all_profiles.getJSONObject(b).getString("network_name").contains("Youtube")) {
                        holder.youtube.setVisibility(View.VISIBLE);
                        holder.youtube.setText(" " + context.getString(R.string.youtube));
                        holder.youtube.setCompoundDrawablesWithIntrinsicBounds(R.drawable.youtube, 0, 0, 0);
                    }
                    
                } catch (JSONException e) {
                    
                    // getJSONObject throws when an entry is not an object, and getString throws
                    // when network_name is missing. The break then ends the whole loop: labels
                    // from earlier entries stay shown and later entries are never examined.
                    e.printStackTrace();
                    break;
                    
                }
                
            }
            
        }

        // An image URL takes precedence, and the video value is loaded into the same ImageView
        // only when there is no image. getImg(), getVideo(), getTitle() and getBody() must not
        // return null, since isEmpty() and replace() are called on them. A recycled row may have
        // hidden the view, so it is shown again first.
        holder.post_image.setVisibility(View.VISIBLE);
        if(!post_image.isEmpty()){
            
            // Picasso loads asynchronously into the view. A new load into the same recycled
            // ImageView replaces any request still pending from the row's previous post.
            Picasso.with(context).load(post_image).into(holder.post_image);
            
        }else{
            
            if(!post_video.isEmpty()){
                
                // The video value goes through the same Picasso image pipeline as the image URL,
                // so it is fetched and decoded as an image.
                Picasso.with(context).load(post_video).into(holder.post_image);
                
            }else{
                holder.post_image.setVisibility(View.GONE);
            }
        }

        if(!post_title.isEmpty()){

            holder.post_title.setVisibility(View.VISIBLE);
            // fromHtml decodes markup and entities, and toString drops any styling spans, so the
            // title appears as plain text. For example, "Tom &amp; Jerry" is shown as "Tom &
            // Jerry".
            holder.post_title.setText(Html.fromHtml(postsListsPosts.getTitle()).toString());

        }else{

            holder.post_title.setVisibility(View.GONE);
            // Without a title above it, the body text is pinned to the top of its view.
            holder.post_body.setGravity(Gravity.TOP);

        }

        // A GetTime is created on each bind. calculateTime receives timeTo before timeFrom, and
        // its text is shown after a space that separates it from any calendar icon.
        GetTime getTime = new GetTime();        
        holder.post_time.setText(" " + getTime.calculateTime(context, timeTo, timeFrom));

        // The calendar icon is shown only when timeTo is greater than timeFrom, and cleared
        // otherwise. Both Integers are unboxed for this comparison, so neither may be null.
        if(timeTo > timeFrom){

            holder.post_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.calendar_clock, 0, 0, 0);

        }else{

            holder.post_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        }

        // fromHtml treats raw newlines as ordinary whitespace, so each one is first turned into
        // <br> to keep the body's line breaks. A body of "a", newline, "b" becomes "a<br>b", which
        // fromHtml renders as two lines.
        String body = postsListsPosts.getBody().replace("\n", "<br>");
        holder.post_body.setText(Html.fromHtml(body).toString());

        // The post id is stored on the button itself, and the click handler reads it back with
        // getTag when the click happens.
        holder.delete_post.setTag(postsListsPosts.getPost_id());

        // A fresh listener is set on every bind, replacing the one left from the row's previous
        // post.
        holder.delete_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The shared dialog is shown before the request is queued. Both the success and
                // the error callback hide it again.
                pDialog.setMessage(context.getString(R.string.deleting));
                showDialog();

                // The token comes from the locally stored user record. The request sends whatever
                // getUserDetails holds under the access_token key.
                db = new SQLiteHandler(view.getContext());

                HashMap<String,String> hashMap = db.getUserDetails();

                // Both values are final because the anonymous request subclass reads them later,
                // when Volley builds the body and headers.
                final String access_token = hashMap.get("access_token");
                // String.valueOf turns the tag back into text, whatever type getPost_id returns.
                final String post_id = String.valueOf(view.getTag());

                // Volley delivers the response and error callbacks after onClick has already
                // returned.
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        AppConfig.EPT_URL + AppConfig.EPT_DELETE_POSTS, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The dialog is hidden before parsing, so it closes even when the response
                        // body is not valid JSON.
                        hideDialog();

                        try {

                            // The body must be a JSON object with a boolean success and a string
                            // message. A malformed body or a missing key raises JSONException and
                            // leads to the generic error toast.
                            JSONObject jObj = new JSONObject(response);
                            Boolean success = jObj.getBoolean("success");
                            String message = jObj.getString("message");

                            if (success) {

                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                                // The adapter does not remove the row itself. It broadcasts
                                // MainActivity.BROADCAST_ACTION with type update_history, and any
                                // reload of postsLists is left to whatever receives that
                                // broadcast.
                                Intent intent = new Intent();
                                intent.setAction(MainActivity.BROADCAST_ACTION);
                                intent.putExtra("type", "update_history");
                                context.sendBroadcast(intent);

                            } else {

                                // A refused deletion shows the server's own message and leaves the
                                // row in place.
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                            }

                        } catch (JSONException e) {

                            String message = context.getString(R.string.error_occurred);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Every Volley error, whether a timeout, an HTTP error status or a lost
                        // connection, is reported with the same no-connection message.
                        hideDialog();
                        Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show();

                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {

                        // getParams supplies the form-encoded POST body, which holds only the post
                        // id.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("post_id", post_id);
                        return params;

                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        // The stored token travels as a Bearer credential in the Authorization
                        // header.
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", "Bearer " + access_token);
                        return headers;

                    }
                };

                // The request joins the app-wide queue under the tag delete_post, and Volley
                // performs the network call off the main thread.
                AppController.getInstance().addToRequestQueue(strReq, "delete_post");
            }
        });
    }

    /**
     * Return the list size
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // Counts the shared list directly, so the count always matches the list that
        // onBindViewHolder indexes into.
        return postsLists.size();
    }

    /**
     *  View Holder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The fields are public so onBindViewHolder can set them directly. Each is resolved once
         * in the constructor, which spares a findViewById call on every bind.
         */
        public ImageView post_image;
        public TextView post_time;
        public TextView post_title;
        public TextView post_body;
        /**
         * One label per network. onBindViewHolder hides each of these on every bind and shows it
         * again only when a profile name matches.
         */
        public TextView blogger;
        public TextView dailymotion;
        public TextView facebook;
        public TextView facebook_ad_labels;
        public TextView facebook_pages;
        public TextView facebook_groups;
        public TextView facebook_my_pages;
        public TextView facebook_my_groups;
        public TextView facebook_instant_articles;
        public TextView flickr;
        public TextView google_my_business;
        public TextView google_plus;
        public TextView imgur;
        public TextView instagram;
        public TextView instagram_api;
        public TextView instagram_stories;
        public TextView instagram_insights;
        public TextView instagram_profiles;
        public TextView linkedin;
        public TextView linkedin_companies;
        public TextView linkedin_pages;
        public TextView medium;
        public TextView ok;
        public TextView pinterest;
        public TextView pinterest_bot;
        public TextView reddit;
        public TextView telegram_channels;
        public TextView telegram_groups;
        public TextView tumblr;
        public TextView twitter;
        public TextView vimeo;
        public TextView vk;
        public TextView vk_communities;
        public TextView wordpress;
        public TextView wordpress_platform;
        public TextView youtube;
        public TextView delete_post;
        public RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {

            super(itemView);

            // Each lookup is cast to its field's type, so the posts_list layout must give these
            // ids views of matching types. Otherwise the cast throws when the holder is built.
            post_time = (TextView) itemView.findViewById(R.id.post_time);
            post_title = (TextView) itemView.findViewById(R.id.post_title);
            post_body = (TextView) itemView.findViewById(R.id.post_body);
            blogger = (TextView) itemView.findViewById(R.id.network_blogger);
            dailymotion = (TextView) itemView.findViewById(R.id.network_dailymotion);
            facebook = (TextView) itemView.findViewById(R.id.network_facebook);
            facebook_ad_labels = (TextView) itemView.findViewById(R.id.network_facebook_ad_labels);
            facebook_pages = (TextView) itemView.findViewById(R.id.network_facebook_pages);            
            facebook_groups = (TextView) itemView.findViewById(R.id.network_facebook_groups); 
            facebook_my_pages = (TextView) itemView.findViewById(R.id.network_facebook_my_pages);  
            facebook_my_groups = (TextView) itemView.findViewById(R.id.network_facebook_my_groups);  
            facebook_instant_articles = (TextView) itemView.findViewById(R.id.network_facebook_instant_articles);  
            flickr = (TextView) itemView.findViewById(R.id.network_flickr);
            google_my_business = (TextView) itemView.findViewById(R.id.network_google_my_business);   
            google_plus = (TextView) itemView.findViewById(R.id.network_google_plus);
            imgur = (TextView) itemView.findViewById(R.id.network_imgur);
            instagram = (TextView) itemView.findViewById(R.id.network_instagram);
            instagram_api = (TextView) itemView.findViewById(R.id.network_instagram_api);            
            instagram_insights =  (TextView) itemView.findViewById(R.id.network_instagram_insights);                        
            instagram_profiles = (TextView) itemView.findViewById(R.id.network_instagram_profiles); 
            instagram_stories = (TextView) itemView.findViewById(R.id.network_instagram_stories);             
            linkedin = (TextView) itemView.findViewById(R.id.network_linkedin);
            linkedin_companies = (TextView) itemView.findViewById(R.id.network_linkedin_companies);            
            linkedin_pages = (TextView) itemView.findViewById(R.id.network_linkedin_pages);
            medium = (TextView) itemView.findViewById(R.id.network_medium);
            ok = (TextView) itemView.findViewById(R.id.network_ok);
            pinterest = (TextView) itemView.findViewById(R.id.network_pinterest);
            pinterest_bot = (TextView) itemView.findViewById(R.id.network_pinterest_bot);
            reddit = (TextView) itemView.findViewById(R.id.network_reddit);
            telegram_channels = (TextView) itemView.findViewById(R.id.network_telegram_channels);
            telegram_groups = (TextView) itemView.findViewById(R.id.network_telegram_groups);
            tumblr = (TextView) itemView.findViewById(R.id.network_tumblr);
            twitter = (TextView) itemView.findViewById(R.id.network_twitter);
            vimeo = (TextView) itemView.findViewById(R.id.network_vimeo);
            vk = (TextView) itemView.findViewById(R.id.network_vk);
            vk_communities = (TextView) itemView.findViewById(R.id.network_vk_communities);
            wordpress = (TextView) itemView.findViewById(R.id.network_wordpress);            
            wordpress_platform = (TextView) itemView.findViewById(R.id.network_wordpress_platform);
            youtube = (TextView) itemView.findViewById(R.id.network_youtube);            
            
            // The cast to Button fits the TextView field because Button extends TextView.
            // onBindViewHolder sets this view's tag and click listener.
            delete_post = (Button) itemView.findViewById(R.id.btnDeletePost);

            post_image = (ImageView) itemView.findViewById(R.id.imageView);

            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);

        }

    }
    
   /**
    *  Show progressbar
    */
    private void showDialog() {
        
        // The isShowing check stops a second click from calling show on a dialog that is already
        // up.
        if (!pDialog.isShowing())
            pDialog.show();
        
    }

    /**
    * Hide progressbar
    */
    private void hideDialog() {
        
        // Both request callbacks call this method, and the guard makes a call after the dialog is
        // already dismissed do nothing.
        if (pDialog.isShowing())
            pDialog.dismiss();
        
    }
    
}
