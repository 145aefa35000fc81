/*
 * Shows the stored news items one at a time, each with a header, an optional image and an HTML
 * body, and moves through them with next and previous buttons. onCreateView finds the views,
 * applies the color and tablet preferences, and loads the list from AppDataSource into newsList.
 * It then shows index 0. leftSwipe and rightSwipe move currentIdx around the list with wraparound
 * and pass the chosen item to showNews. showNews draws the item and marks it read through the data
 * source kept in ds, so ds must be set before any item is shown.
 */
package de.obrator.easytheory.Fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Objects.News;
import de.obrator.easytheory.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class NewsFragment extends Fragment {

    ImageView homeBtn;
    ImageView nextBtn;
    ImageView backBtn;
    TextView headerLbl;
    TextView titleLbl;
    ImageView imageView;
    WebView webView;
    RelativeLayout headBar;
    RelativeLayout bottomBar;

    AppDataSource ds;
    ArrayList<News> newsList;
    /**
     * Index into newsList of the item on screen; the wraparound in both swipe methods keeps it
     * within 0..size-1.
     */
    int currentIdx;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        homeBtn = (ImageView) rootView.findViewById(R.id.newsHomeBtn);
        nextBtn = (ImageView) rootView.findViewById(R.id.newsNxtBtn);
        backBtn = (ImageView) rootView.findViewById(R.id.newsPrevBtn);
        headerLbl = (TextView) rootView.findViewById(R.id.NewsHeaderLbl);
        titleLbl = (TextView) rootView.findViewById(R.id.NewsTitleLbl);
        imageView = (ImageView) rootView.findViewById(R.id.newsImageView);
        webView = (WebView) rootView.findViewById(R.id.newsWebView);
        bottomBar = (RelativeLayout) rootView.findViewById(R.id.newsBottomBar);
        headBar = (RelativeLayout) rootView.findViewById(R.id.newsHeadBAr);


        // A stored school color tints both bars; the string must be one Color.parseColor accepts,
        // such as "#RRGGBB".
        if(DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor")!=null){
            String color = DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor");
            bottomBar.setBackgroundColor(Color.parseColor(color));
            headBar.setBackgroundColor(Color.parseColor(color));
        }
        // Only the value "1" turns the title black and swaps in the dark variants of the three
        // button drawables; any other value, or no value, keeps the layout defaults.
        if(DataManager.getInstance().getPreferenceForKey(getActivity(), "SecondIsBlack")!=null){
            if(DataManager.getInstance().getPreferenceForKey(getActivity(), "SecondIsBlack").equals("1")){
                titleLbl.setTextColor(Color.BLACK);
                homeBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.home_d));
                nextBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.next_d));
                backBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.prev_d));
            }
        }
        // On layouts flagged as tablet, text, image height and bar heights are enlarged; dpToPx
        // turns the dp values into pixels for the current screen.
        if(getResources().getBoolean(R.bool.isTab)) {
            imageView.setMaxHeight(Utils.dpToPx(getContext(), 400));
            titleLbl.setTextSize(27);
            headBar.getLayoutParams().height = Utils.dpToPx(getContext(), 80);
            bottomBar.getLayoutParams().height = Utils.dpToPx(getContext(), 80);
            headerLbl.setTextSize(27);
        }
        try {
            ds = new AppDataSource(getActivity());
            newsList = ds.getNews();
        } catch (IOException e) {
            e.printStackTrace();
        }

        titleLbl.setText(getResources().getString(R.string.Mitteilungen));
        // Both arrows start hidden and come back only with two or more items. With zero items
        // nothing is shown and the header and body stay as laid out.
        backBtn.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);

        currentIdx = 0;
        if(newsList.size() > 1){
            backBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.VISIBLE);
        }

        if(newsList.size() > 0){
            showNews(newsList.get(currentIdx));
        }

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightSwipe();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftSwipe();
            }
        });

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.activity.onBackPressed();
            }
        });

        return rootView;
    }

    /**
     * Steps back one item and wraps from first to last, so with 4 items index 0 becomes 3; with a
     * single item it returns without changing anything.
     */
    public void leftSwipe(){
        if(newsList.size() == 1) return;
        if(currentIdx == 0){
            currentIdx = newsList.size() -1;
        }else{
            currentIdx--;
        }
        nextBtn.setVisibility(View.VISIBLE);
        showNews(newsList.get(currentIdx));
    }

    /**
     * Steps forward one item and wraps from last to first, so with 4 items index 3 becomes 0.
     */
    public void rightSwipe(){
        if(newsList.size() == 1) return;
        if(currentIdx == newsList.size()-1){
            currentIdx = 0;
        }else{
            currentIdx++;
        }
        backBtn.setVisibility(View.VISIBLE);
        showNews(newsList.get(currentIdx));
    }

    private void showNews(News news){
        headerLbl.setText(news.newsHeader);
        // The image loads only when the name is longer than one character and the file exists in
        // the news image folder. Otherwise the view shows no image.
        imageView.setImageDrawable(null);
        if(news.newsImage != null){
            if(news.newsImage.length() > 1){
                File iFile = new File(Utils.getNewsImageFolder(getActivity()), news.newsImage);
                if(iFile.exists()){
                    Bitmap myBitmap = BitmapFactory.decodeFile(iFile.getAbsolutePath());
                    imageView.setImageBitmap(myBitmap);
                }
            }
        }
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // A null base URL renders newsBody as an HTML string decoded as UTF-8.
        webView.loadDataWithBaseURL(null, news.newsBody, "text/html", "utf-8", null);
        // The in-memory flag is set first, so returning to the same item does not call
        // updateNewsIsRead again.
        if(news.hasRead == 0){
            news.hasRead = 1;
            ds.updateNewsIsRead(news.newsUID);
        }
    }
}
