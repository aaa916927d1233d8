package com.misaro.hardnews.News;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.misaro.hardnews.Browser.BrowserActivity;
import com.misaro.hardnews.Collection.Ad;
import com.misaro.hardnews.Collection.Post;
import com.misaro.hardnews.Comments.CommentActivity;
import com.misaro.hardnews.R;
import com.misaro.hardnews.Tasks.DownloadAdsTask;
import com.misaro.hardnews.Tasks.DownloadImageTask;
import com.misaro.hardnews.Tasks.DownloadNewsTask;
import com.misaro.hardnews.Tasks.DownloadUrlTask;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SelectedNewsActivity extends AppCompatActivity {

    private ImageView ivHeader;
    private TextView tvHeaderText;
    private WebView wvContent;
    private ImageView ivAuthor;
    private TextView tvAuthorName;
    private TextView tvPostDate;
    private RelativeLayout btWhatsapp;
    private RelativeLayout btTwitter;
    private RelativeLayout btFacebook;
    private RelativeLayout btGooglePlus;
    private RelativeLayout rlProgress;
    private Ad ad = null;

    private TextView tvRelatedHeader;
    private ListView lvRelated;
    private ImageView ivAd;

    private Post selectedPost;
    private String currentLanguage;
    private ArrayList<Post> relatedPosts = new ArrayList<Post>();
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_selected_news, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == R.id.action_comments)
        {
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("post", selectedPost);
            startActivity(intent);
        }
        else
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_news);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#E74C3C"));
        setBackArrow(); //Set the back arrow on the left side of the toolbar
        rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
        if (rlProgress != null)
            rlProgress.setVisibility(View.VISIBLE);
        initializeUIComponents();

        //get the saved post so we can set the data according to this post
        Post selectedPost = (Post)getIntent().getSerializableExtra("post");
        String type = (String)getIntent().getSerializableExtra("type");
        this.selectedPost = selectedPost;
        currentLanguage = Locale.getDefault().getLanguage();
        if(!currentLanguage.equals("nl"))
            currentLanguage = "en";

        if(type.equals("news"))
            getSupportActionBar().setTitle(R.string.news);
        else if(type.equals("blog"))
            getSupportActionBar().setTitle(R.string.blog);
        else if(type.equals("reports"))
            getSupportActionBar().setTitle(R.string.report);
        else if(type.equals("interviews"))
            getSupportActionBar().setTitle(R.string.interview);

        //set the image in the header layout
        Glide.with(getApplicationContext())
                .load(selectedPost.getImage())
                .placeholder(getResources().getDrawable(R.drawable.phfeatured))
                .fitCenter()
                .into(ivHeader);
        //set the title text in the header layout
        tvHeaderText.setText( Html.fromHtml(selectedPost.getTitle().toUpperCase()));
        //set the author name in the PostedBy layout
        tvAuthorName.setText(selectedPost.getAuthor().getName().toUpperCase());
        //set the date of the post in the PostedBy layout
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
        try {
            Date postDate = sdf.parse(selectedPost.getDate());
            SimpleDateFormat printDate = new SimpleDateFormat("dd MMMM yyyy");
            tvPostDate.setText(printDate.format(postDate));
        }
        //There is an exception thrown when the date is not in the right format and could not be parsed
        catch (ParseException e) {
            e.printStackTrace();
        }

        //set the author icon in the PostedBy layout
        if(selectedPost.getAuthor().getAvatar() == 0) { //if there is no avatar for this author then set it to the default avatar
            ivAuthor.setImageResource(R.drawable.hardnewsicon);
        }
        else { //if there is an avatar for this author then set this avatar
            //create AsyncTask to get the path to the image
            DownloadUrlTask downloadPathTask = new DownloadUrlTask() {
                @Override
                protected void onPostExecute(String imageUrl) {
                    //create AsyncTask to get the image for the path
                    DownloadImageTask downloadImageTask = new DownloadImageTask(ivAuthor);
                    downloadImageTask.execute(imageUrl);
                }
            };
            downloadPathTask.execute("http://www.newsportal.example/wp-json/wp/v2/media/" + selectedPost.getAuthor().getAvatar());
        }

        //wrap the post content in an html page with its own stylesheet and styles
        String content = "<html><head>";
        //add header data
        //add the links for the css
        content += "<link type='text/css' media='all' href='http://www.newsportal.example/wp-content/themes/newsportal/assets/css/style.css?ver=1.0' rel='stylesheet'>";
        //set custom styles for the content
        content += "<style>html, body{ background-color:#ffffff;font-family:'Open Sans';padding:5px;  } iframe{max-width:100%;min-height:200px;max-height:200px;} .fve-video-wrapper{padding-bottom:5px !important;} h6{font-family: 'Noto Sans', sans-serif;} * {-webkit-touch-callout: none;-webkit-user-select: none;} p{ font-size: 14px;}</style>";
        content += "</head>";

        //add body data
        content += "<body>";
        //add the post content
        content += "<div>";
        content += selectedPost.getContent();
        content += "</div>";
        //close the tags
        content += "</body></html>";

        //embedded youtube videos may use a protocol-relative src "//www.youtube"
        //replace the string so that the youtube videos can be shown in the content area
        content = content.replace("//www.youtube", "https://www.youtube");

        //the replacement above turns links that already had a scheme into https:https:// or
        //http:https:// links so remove the extra scheme in the string
        content = content.replace("https:https://", "https://");
        content = content.replace("http:https://", "https://");

        //add the content to the view
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        //make sure that links can be clicked and open the browser if needed (instead we created our own browser)
        wvContent.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url)
            {
                //when a link is clicked then open this link in our own BrowserActivity class
                openWebLink(url);
                return true;
            }

            //remove the progress layout once the content has loaded
            @Override
            public void onPageFinished(WebView view, String url){
                if (rlProgress != null)
                    rlProgress.setVisibility(View.GONE);
            }
        });
        //add onclick-listener for the btWhatsapp
        btWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get the package manager
                PackageManager pm = getPackageManager();
                try {
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    //Check if package exists or not. If not then code
                    //in catch block will be called
                    waIntent.setPackage("com.whatsapp");

                    String text = selectedPost.getTitle() + ": " + selectedPost.getUrl();

                    waIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(waIntent, "Share with"));

                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(SelectedNewsActivity.this, R.string.whatsappError, Toast.LENGTH_SHORT).show();
                }
            }
        });
        //add onclick-listener for the btTwitter
        btTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title =  URLEncoder.encode(selectedPost.getTitle());
                String url  =  URLEncoder.encode(selectedPost.getUrl());
                String baseTwitter = "http://twitter.com/intent/tweet?";
                String tweetMessage = baseTwitter +  "text=" + title + ": &url=" + url;
                Uri tweetUri = Uri.parse(tweetMessage);
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, tweetUri);
                startActivity(sendIntent);
            }
        });
        //add onclick-listener for the btFacebook
        btFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, selectedPost.getTitle() + ": " + selectedPost.getUrl());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        //add onclick-listener for the btGooglePlus
        btGooglePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get the package manager
                PackageManager pm = getPackageManager();
                try {
                    Intent googlePlusIntent = new Intent(Intent.ACTION_SEND);
                    googlePlusIntent.setType("text/plain");
                    pm.getPackageInfo("com.google.android.apps.plus", PackageManager.GET_META_DATA);
                    //Check if package exists or not. If not then code
                    //in catch block will be called
                    googlePlusIntent.setPackage("com.google.android.apps.plus");

                    String text = selectedPost.getTitle() + ": " + selectedPost.getUrl();

                    googlePlusIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(googlePlusIntent, "Share with"));

                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(SelectedNewsActivity.this, R.string.googlePlusError, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //create AsyncTask to get the ad image and display this in ivAd
        DownloadAdsTask downloadAdsTask = new DownloadAdsTask(ivAd, this, ad, true);
        downloadAdsTask.execute("https://www.adserver.example/app/news/app-json-ads.php");

        //create AsyncTask to download the related posts and display these in the related list
        tvRelatedHeader.setText(R.string.relatedNews);
        //Set relatedNews here
        relatedPosts = new ArrayList<Post>();
        NewsAdapter relatedPostsAdapter = new NewsAdapter(this, R.layout.post_row, relatedPosts, true);
        lvRelated.setAdapter(relatedPostsAdapter);
        String tags = "";
        for(int i = 0; i < selectedPost.getTags().length; i++) {
            if(i == selectedPost.getTags().length - 1) {
                tags += selectedPost.getTags()[i];
            }
            else {
                tags += selectedPost.getTags()[i] + ",";
            }
        }
        DownloadNewsTask downloadRelatedNewsTask = new DownloadNewsTask(lvRelated, this, relatedPosts, R.layout.post_row, "related");
        downloadRelatedNewsTask.execute("http://www.newsportal.example/wp-json/wp/v2/posts?lang=" + currentLanguage +"&filter[tag]="+tags);

        lvRelated.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent selectedPostIntent = new Intent(SelectedNewsActivity.this, SelectedNewsActivity.class);
                selectedPostIntent.putExtra("post", relatedPosts.get(position));
                selectedPostIntent.putExtra("type", "news");
                startActivity(selectedPostIntent);
            }
        });
    }

    private void openWebLink(String url)
    {
        //when a link is clicked then this is given as a string and then given to this function here
        System.out.println("URL = " + url);
        //after we have the URL then start the BrowserActivity class
        Intent browserIntent = new Intent(getApplicationContext(), BrowserActivity.class);
        //add the URL to the Intent so we can retrieve it in the BrowserActivity later
        browserIntent.putExtra("url", url);
        startActivity(browserIntent);
    }
    private void setBackArrow()
    {
        //This code creates the backarrow on the left side of the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //this code changes the color of the back arrow
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_red_24dp);
        upArrow.setColorFilter(Color.parseColor("#E74C3C"), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }
    private void initializeUIComponents()
    {
        ivHeader = (ImageView)findViewById(R.id.ivHeader);
        tvHeaderText = (TextView)findViewById(R.id.tvHeaderText);
        wvContent = (WebView)findViewById(R.id.wvContent);
        tvAuthorName = (TextView)findViewById(R.id.tvAuthorName);
        ivAuthor = (ImageView)findViewById(R.id.ivAuthor);
        tvPostDate = (TextView)findViewById(R.id.tvPostDate);
        btWhatsapp = (RelativeLayout) findViewById(R.id.btWhatsapp);
        btTwitter = (RelativeLayout) findViewById(R.id.btTwitter);
        btFacebook = (RelativeLayout) findViewById(R.id.btFacebook);
        btGooglePlus = (RelativeLayout) findViewById(R.id.btGooglePlus);
        tvRelatedHeader = (TextView)findViewById(R.id.tvRelatedHeader);
        lvRelated = (ListView)findViewById(R.id.lvRelated);
        ivAd = (ImageView)findViewById(R.id.ivAd);

    }
}
