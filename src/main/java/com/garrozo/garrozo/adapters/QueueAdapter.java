/*
 * Shows queued posts from a list of QueueList items as card rows and offers delete and share
 * actions for each row. onBindViewHolder picks which share buttons a row shows from its network
 * name and from whether it has a video or image URL. The trash button deletes the post through
 * SQLiteHandler and then broadcasts a refresh request; it does not change the list itself. Each
 * share button first copies its row's body text and account tag into the adapter's textBody and
 * network fields. It then starts DownloadImage or DownloadVideo, which fetch the media off the
 * main thread and open a chooser aimed at one package. Every row shares those two fields, so a
 * task reads whatever the most recent click wrote.
 */
package com.garrozo.garrozo.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrozo.garrozo.BuildConfig;
import com.garrozo.garrozo.MainActivity;
import com.garrozo.garrozo.R;
import com.garrozo.garrozo.helper.QueueList;
import com.garrozo.garrozo.helper.SQLiteHandler;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Adapter for queue
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.ViewHolder>
{    
   
    /**
     * The adapter only reads this list, by adapter position in onBindViewHolder and by size in
     * getItemCount; nothing here adds or removes items.
     */
    private List<QueueList> queueLists; 
    
    /**
     * Used for Picasso, string lookups, file paths and startActivity. The click handlers and tasks
     * cast it to Activity, so it must be an Activity or those casts throw ClassCastException.
     */
    private Context context;
    
    /**
     * Assigned a new SQLiteHandler on every trash click, so it carries nothing from one click to
     * the next.
     */
    private SQLiteHandler db;
    
    /**
     * Body text of the most recently clicked row. The share listeners set it before a task starts,
     * and both createIntent methods copy it to the clipboard.
     */
    private String textBody;
    
    /**
     * Account tag of the last row whose photo or video button was clicked, "Whatsapp" or
     * "Instagram" as set in onBindViewHolder.
     */
    private String network;
    
    /**
     * QueueAdapter contructor
     * 
     * @param queueLists
     * @param context 
     */
    public QueueAdapter(List<QueueList> queueLists, Context context)
    {
        super();
        this.queueLists = queueLists;
        this.context = context;
    }
    
    
    /**
     * Holds the views of one inflated queue_list row, found once, so that rebinding a recycled row
     * does not repeat the findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {   
        public TextView post_id, post_account, post_title, post_body;    
        public ImageView post_image;
        public RelativeLayout relativeLayout;
        public Button button_trash, share_as_photo, share_as_video, share_as_post;

        public ViewHolder(View view)
        {
            super(view);
            
            button_trash = (Button) view.findViewById(R.id.trash_button);
            
            share_as_photo = (Button) view.findViewById(R.id.share_as_photo);
            
            share_as_video = (Button) view.findViewById(R.id.share_as_video);
            
            share_as_post = (Button) view.findViewById(R.id.share_as_post);
            
            post_account = (TextView) view.findViewById(R.id.post_account);
            
            post_title = (TextView) view.findViewById(R.id.post_title);
            
            post_body = (TextView) view.findViewById(R.id.post_body);
            
            post_image = (ImageView) view.findViewById(R.id.imageView);
            
            relativeLayout = (RelativeLayout) view.findViewById(R.id.queueLayout);

        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is still
     * passed so the row's layout params are resolved.
     */
    @Override
    public QueueAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.queue_list, parent, false);
        
        return new ViewHolder(view);
    }  
    

    /**
     * Rows are recycled, so every view state changed below for one item has to be set again for
     * the next. The listeners are attached again on each bind and read the post id and media URL
     * from view tags.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {

        final QueueList queueList = queueLists.get(position);
        
        Integer id = queueList.getId();
        String network_name = queueList.getNetwork_name();
        String img = queueList.getImg();
        String video = queueList.getVideo();
        String title = queueList.getTitle();
        String network_user_name = queueList.getNetwork_user_name();
        
        // A video takes precedence over an image, but img is still loaded as the preview. The tags
        // carry the media URL to the click handlers. getVideo() and getImg() must not return null,
        // because isEmpty is called on them. A recycled row may have hidden the preview, so it is
        // shown again first.
        holder.post_image.setVisibility(View.VISIBLE);
        if (!video.isEmpty()) {
            
            holder.share_as_video.setTag(video);
            
            Picasso.with(context).load(img).into(holder.post_image);
    
            
        } else {
            if (!img.isEmpty()) {
                
                holder.share_as_photo.setTag(img);
                
                Picasso.with(context).load(img).into(holder.post_image);
                
            } else {
                
                holder.post_image.setVisibility(View.GONE);
            
            }
        }
        
        // All three share buttons are hidden first, so a recycled row only shows the buttons
        // chosen below.
        holder.share_as_photo.setVisibility(View.GONE);
        
        holder.share_as_video.setVisibility(View.GONE);
        
        holder.share_as_post.setVisibility(View.GONE);
        
        // Example: with network_name "Instagram Profiles", video "" and img "a.jpg", only
        // share_as_photo shows; with a non-empty video, only share_as_video shows. "Whatsapp"
        // shows only share_as_post, and any other name shows no share button.
        if (network_name.equals("Instagram Insights") || network_name.equals("Instagram Profiles")) {
            
            if (!video.isEmpty() && !network_name.equals("Whatsapp")) {

                holder.share_as_video.setVisibility(View.VISIBLE);

            } else {

                if (!img.isEmpty()) {

                    holder.share_as_photo.setVisibility(View.VISIBLE);

                }

            }
            
        } else {
            
            if (network_name.equals("Whatsapp")) {
                
                holder.share_as_post.setVisibility(View.VISIBLE);
                
            }
            
        }
        
        
        
        // Html.fromHtml turns entities and markup into text, and toString drops the styling spans
        // so the view gets plain text. Without a title, the body is pinned to the top of its view.
        if (!title.isEmpty()) {
            
            holder.post_title.setVisibility(View.VISIBLE);
            
            holder.post_title.setText(Html.fromHtml(queueList.getTitle()).toString());
            
        } else {
            
            holder.post_title.setVisibility(View.GONE);
            
            holder.post_body.setGravity(Gravity.TOP);
        
        }
        
        // The leading space keeps the name apart from the icon drawn to its left below.
        holder.post_account.setText(" " + network_user_name);
        
        
        // The share listeners later read this tag into network, so any name other than "Whatsapp"
        // is reported as "Instagram".
        if (network_name.equals("Whatsapp")) {
               
            holder.post_account.setTag("Whatsapp");
        
            holder.post_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.whatsapp, 0, 0, 0);
                                
        } else {

            holder.post_account.setTag("Instagram");

            holder.post_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.instagram, 0, 0, 0);
                
        }
        
        
        
        
        // The post id goes on the button, and the trash listener reads it back with an Integer
        // cast.
        holder.button_trash .setTag(id);
        
        /**
         * Detect when trash button was clicked
         */
        holder.button_trash.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                db = new SQLiteHandler(view.getContext());
                
                // On success a toast is shown and a refresh is requested; on failure only a toast
                // is shown and the row stays.
                Boolean result = db.deleteQueuePost((Integer) view.getTag());
                
                if(result){
                    
                    String message = view.getContext().getString(R.string.post_was_deleted);

                    Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();

                    // The adapter does not remove the item itself. It sends this broadcast, with
                    // the action MainActivity.BROADCAST_ACTION and the type "refresh_queue", so
                    // its receiver can reload the list.
                    Intent i = new Intent();
                    i.setAction(MainActivity.BROADCAST_ACTION);
                    i.putExtra("type", "refresh_queue");
                    view.getContext().sendBroadcast(i);                    
                
                } else {
            
                    String message = view.getContext().getString(R.string.post_was_not_deleted);

                    Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
                
                }
            }

        });
        
        
        /**
         * Detect when share_as_photo button was clicked
         */
        holder.share_as_photo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Climbs exactly three parents from the button to the CardView and takes the
                // card's first child as the layout holding post_body and post_account. Changing
                // the nesting in queue_list breaks this cast.
                CardView cardView = (CardView) view.getParent().getParent().getParent();
                View relativeLayout = cardView.getChildAt(0);
                TextView textView = (TextView) relativeLayout.findViewById(R.id.post_body);
                
                textBody = textView.getText().toString();
                
                TextView accountView = (TextView) relativeLayout.findViewById(R.id.post_account);
                
                // network must be set before the task starts, because the task reads the shared
                // field, not a value passed to it.
                network = (String) accountView.getTag();
                
                // stringToURL returns null for a malformed tag. DownloadImage then catches the
                // resulting exception, returns null and shows the "cannot be saved" toast.
                new DownloadImage().execute(stringToURL((String) view.getTag()));
                
            }

        });
        
        
        
        /**
         * Detect when share_as_video button was clicked
         */
        holder.share_as_video.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                CardView cardView = (CardView) view.getParent().getParent().getParent();
                View relativeLayout = cardView.getChildAt(0);
                TextView textView = (TextView) relativeLayout.findViewById(R.id.post_body);
                
                textBody = textView.getText().toString();
                
                // Read by DownloadVideo for its "not installed" message
                network = (String) relativeLayout.findViewById(R.id.post_account).getTag();
                
                // Unlike the photo button, this passes the raw string, and DownloadVideo builds
                // the URL itself.
                new DownloadVideo().execute((String)view.getTag());
                
            }

        });
        
        
        
        /**
         * Detect when share_as_post button was clicked
         */
        holder.share_as_post.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                CardView cardView = (CardView) view.getParent().getParent().getParent();
                View relativeLayout = cardView.getChildAt(0);
                TextView textView = (TextView) relativeLayout.findViewById(R.id.post_body);
                
                textBody = textView.getText().toString();
                
                try{

                    Intent share_on_whatsapp = new Intent(Intent.ACTION_VIEW);

                    // Uri.encode percent-escapes spaces, newlines and '&' in the body, so the
                    // whole text stays inside the single text query parameter.
                    Uri share_on_whatsapp_url = Uri.parse("http://api.whatsapp.com/send?text=" + Uri.encode(textBody));

                    share_on_whatsapp.setData(share_on_whatsapp_url);

                    ((Activity) context).startActivity(share_on_whatsapp);

                } catch(ActivityNotFoundException e) {

                    String message = context.getString(R.string.whatsapp_not_installed);

                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                }
               
                
            }

        });

        // Without this step, Html.fromHtml would collapse newlines as whitespace. Each break
        // becomes <br>, which fromHtml turns back into a newline, and toString then keeps it as
        // plain text.
        String body = queueList.getBody().replace("\n", "<br>");

        holder.post_body.setText(Html.fromHtml(body).toString());

    }

    @Override
    public int getItemCount()
    {
        return queueLists.size();
    }
    
    /**
     * Convert string to url
     * 
     * @param urlString
     * @return 
     */
    protected URL stringToURL(String urlString){
        
	// Returns null instead of throwing, so a null URL reaches the caller.
	try{

            return new URL(urlString);

	}catch(MalformedURLException e){

            e.printStackTrace();
               
            return null;
               
	}
    }

    
    /**
     * Download a video from url
     */
    class DownloadVideo extends AsyncTask<String, String, String> 
    {

        /**
         * Runs on a worker thread and returns the absolute path of the saved file. Any exception
         * gives null, which onPostExecute turns into the "cannot be saved" toast.
         */
        @Override
        protected String doInBackground(String... aurl) 
        {
        
            try {

                URL url = new URL(aurl[0]);
                // This connection is used only for the content length. url.openStream below opens
                // a second connection for the actual bytes.
                URLConnection conexion = url.openConnection();
                conexion.connect();

                // getContentLength returns -1 when the server sends no length.
                int lenghtOfFile = conexion.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Each share writes a new timestamped file in the app's external movies directory,
                // so earlier files are not overwritten.
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "share_video_" + System.currentTimeMillis() +".mp4");
            
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;

                int count;

                while ((count = input.read(data)) != -1) {

                    total += count;
                    
                    // total is a long, so total * 100 does not overflow for large files:
                    // 30,000,000 bytes times 100 is 3,000,000,000, above the int maximum. Example:
                    // with a 2,048,000 byte file, the first 1024-byte read gives 102400 / 2048000
                    // = 0 percent.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    
                    output.write(data, 0, count);
                 
                }

                output.flush();
                output.close();
                input.close();

                return file.getAbsolutePath();
            
            } catch (Exception e) {
                
                Log.e("Error: ", e.getMessage());
             
            }
             
            return null;

        }
        
        /**
         * Start a sharing process
         * 
         * @param src
         * @return 
         */
        private Intent createIntent(String src) {
            
            // The share intent carries only the media, so the row's body text is put on the
            // clipboard for the user to paste as the caption.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", textBody);
            clipboard.setPrimaryClip(clip);
            
            Intent shareIntent;

            File file = new File(src);
            // The authority is the application id plus ".provider". getUriForFile throws
            // IllegalArgumentException if no provider with that authority covers the file's
            // directory.
            Uri fileUri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".provider", file);

            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setPackage("com.instagram.android");

            // The story intent is offered as an extra chooser entry through EXTRA_INITIAL_INTENTS,
            // next to the feed share. Read permission on the file is also granted directly to the
            // target package, because the chooser wraps both intents.
            Intent storiesIntent = new Intent("com.instagram.share.ADD_TO_STORY");
            storiesIntent.setDataAndType(fileUri, "video/mp4");
            storiesIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            storiesIntent.setPackage("com.instagram.android");

            ((Activity) context).grantUriPermission(
                    "com.instagram.android", 
                    fileUri, 
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            Intent chooserIntent = Intent.createChooser(
                    shareIntent, 
                    context.getString(R.string.publish_on_instagram));
            
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[] { storiesIntent });

            return chooserIntent;
                
        }
        
        @Override
        protected void onPostExecute(String videoPath) 
        {
            
            // A null path means the download or the file write threw an exception.
            if (videoPath != null) {
                
                Intent intent = createIntent(videoPath);
            
                try{
                    
                    ((Activity) context).startActivity(intent);
                    
                } catch(ActivityNotFoundException e) {
                    
                    if(network == "Instagram") {

                        String message = context.getString(R.string.instagram_not_installed);

                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                    } 
                    
                }
                
            } else {

                String message = context.getString(R.string.the_file_cannot_be_saved);

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

            }
          
        }
        
    }
    
    /**
     * Download a photo from url
     */
    private class DownloadImage extends AsyncTask<URL, Void, Bitmap> 
    {
        
        @Override
        protected Bitmap doInBackground(URL... params) 
        {
            // Only the first URL is used, and it is null when stringToURL rejected the tag.
            URL url = params[0];
            HttpURLConnection connection = null;

            try {
              
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream inputStream = connection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                
                // decodeStream returns null when the bytes are not a decodable image, which leads
                // to the same "cannot be saved" toast as a network failure.
                return BitmapFactory.decodeStream(bufferedInputStream);

            } catch (Exception e) {
                
                e.printStackTrace();
            
            } finally {
                
                // Stays null when the URL was rejected or could not be opened
                if (connection != null) connection.disconnect();
            
            }
            return null;
            
        }
        
        /**
         * Start a sharing process
         * 
         * @param src
         * @return 
         */
        private Intent createIntent(Bitmap src) {
    
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", textBody);
            clipboard.setPrimaryClip(clip);
            
            Intent shareIntent;

            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // Each call to getLocalBitmapUri compresses the bitmap into a new timestamped JPEG and
            // returns its own Uri. The three calls in this method therefore write three files.
            shareIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(src));
            shareIntent.setPackage("com.instagram.android");

            Intent storiesIntent = new Intent("com.instagram.share.ADD_TO_STORY");
            storiesIntent.setDataAndType(getLocalBitmapUri(src), "image/jpeg");
            storiesIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            storiesIntent.setPackage("com.instagram.android");

            ((Activity) context).grantUriPermission(
                    "com.instagram.android", 
                    getLocalBitmapUri(src), 
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            Intent chooserIntent = Intent.createChooser(
                    shareIntent, 
                    context.getString(R.string.publish_on_instagram));
            
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[] { storiesIntent });

            return chooserIntent;

        }
        
        /**
         * Save image into external storage
         * 
         * @param src
         * @return 
         */
        public Uri getLocalBitmapUri(Bitmap src) {

            // Stays null if creating or writing the file throws IOException. Quality 100 is the
            // highest JPEG quality and gives the largest file.
            Uri bmpUri = null;
            
            try {
                
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() +".jpg");
                
                FileOutputStream out = new FileOutputStream(file);               
                
                src.compress(Bitmap.CompressFormat.JPEG, 100, out);
                
                out.close();
                
                bmpUri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".provider", file);
              
            
            } catch (IOException e) {
            
                e.printStackTrace();
            
            }

            return bmpUri;
        
        }
        
        @Override
        protected void onPostExecute(Bitmap bitmap) 
        {
            
            // onPostExecute runs on the main thread, so it can show toasts and start the chooser
            // directly.
            if (bitmap != null) {
                
                Intent intent = createIntent(bitmap);

                try {
                  
                    ((Activity) context).startActivity(intent);
                   
                } catch(ActivityNotFoundException e)  {
                    
                    String message = context.getString(R.string.instagram_not_installed);

                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                
                }
                
            } else {
                
                String message = context.getString(R.string.the_file_cannot_be_saved);

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

            }
          
        }
        
    }
    
}
