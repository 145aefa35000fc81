/*
 * Builds a progress screen with three parts: a ring showing a stored progress percentage, a pair
 * of tabs switching between a scroll view of per-topic sheet buttons and a list of marked
 * questions, and a start circle that opens a final test. onCreateView inflates a phone or tablet
 * layout, reads preferences through DataManager, loads data through freshly created AppDataSource
 * instances and wires every listener. Opening a sheet, a marked question or the final test writes
 * the DataManager singleton fields currentQuestions, currentSheet, currentQuestionIdx,
 * allQuestionModus and isFinalTest. It then asks the main activity's navigation drawer to show a
 * new LearningFragment, so that state must be complete before selectItem is called.
 * generateScrollView and generateBtns post each view insertion through runOnUiThread, which lets
 * them run both inline from onCreateView and from LoadUITask's background thread.
 */
package de.obrator.easytheory.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.AutoResizeTextView;
import de.obrator.easytheory.Classes.CircleAnimation;
import de.obrator.easytheory.Classes.ProgressCircle;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Classes.eError;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Objects.Question;
import de.obrator.easytheory.Objects.Sheet;
import de.obrator.easytheory.Objects.Topic;
import de.obrator.easytheory.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * View fields are looked up once in onCreateView and read later by the click listeners, the tab
 * switching and the scroll view builders, so none of those may run before onCreateView has
 * assigned them.
 */
public class ProgressFragment extends Fragment {
	
	/**
	 * Holds the elapsedRealtime value in milliseconds of the last accepted tap. The
	 * marked-question list and the start circle share it, so a tap on either one blocks both for
	 * one second.
	 */
	private long mLastClickTime = 0;

	RelativeLayout lo;
	ImageView homeBtn, infoBtn, themenbIV, merkbIV;
	TextView titleLbl, percentLbl, descLbl, startLbl, abschlLbl, progressLbl, testLbl, themenbLbl, merkLbl, themenRLbl, themenGLbl, themenYLbl;
	TextView finalFalseLbl, finalRightLbl;
	RelativeLayout finalValsLO, containerLO, headBar;
	LinearLayout themenBtn, merkBtn, scrollViewLO, themenContainer, rowLO, spaceLO;
	LinearLayout contentLO;
	ListView listView;
	ScrollView scrollView;
	ProgressCircle progProgCircle, progStartCircle;
	
	/**
	 * Holds 0 when the "SelectedLanguage" preference equals "0" and 1 for any other value. It is
	 * handed to the marked-question adapter, which passes it to getTopicName.
	 */
	int isforeign;
	
	/**
	 * Does all its work synchronously on the UI thread: it inflates and sizes the layout, loads
	 * the marked questions, topics and sheet counts, and picks colors from the progress value
	 * before returning the root view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_progress, container, false);
		
		containerLO = (RelativeLayout) rootView.findViewById(R.id.progContainerLO);
		contentLO = (LinearLayout) rootView.findViewById(R.id.progContentLO);
		spaceLO = (LinearLayout) rootView.findViewById(R.id.progSpaceLO);
		
		LayoutInflater vi = LayoutInflater.from(getContext());
		
		// Tablet branch: the container is widened to 550dp and the space block raised to 200dp.
		// contentLO gets a 210dp top margin, set through RelativeLayout params because its parent
		// is a RelativeLayout.
		if(getResources().getBoolean(R.bool.isTab)) {
			containerLO.getLayoutParams().width = Utils.dpToPx(getContext(), 550);
			spaceLO.getLayoutParams().height = Utils.dpToPx(getContext(), 200);
			
			// The tablet-specific layout is inflated without a parent and appended to containerLO,
			// so its views become part of rootView's tree.
			View v = vi.inflate(R.layout.prog_layout_tablet, null, false);
			containerLO.addView(v);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLO.getLayoutParams();
			params.setMargins(0, Utils.dpToPx(getContext(), 210), 0, 0);
			contentLO.setLayoutParams(params);
		}else {
			View v = vi.inflate(R.layout.prog_layout_phone, null, false);
			containerLO.addView(v);
		}
		
		
		// These lookups come after the addView calls above on purpose: findViewById on rootView
		// searches all descendants, including the phone or tablet view that was just added.
		lo = (RelativeLayout) rootView.findViewById(R.id.progFragmentLO);
		rowLO = (LinearLayout) rootView.findViewById(R.id.progTopicRowLO);
		progProgCircle = (ProgressCircle) rootView.findViewById(R.id.progProgCircle);
		progStartCircle = (ProgressCircle) rootView.findViewById(R.id.progStartCircle);
		percentLbl = (TextView) rootView.findViewById(R.id.progProgValLbl);
		descLbl = (TextView) rootView.findViewById(R.id.progProgDescLbl);
		titleLbl = (TextView) rootView.findViewById(R.id.progTitleLbl);
		startLbl = (TextView) rootView.findViewById(R.id.progStartLbl);
		abschlLbl = (TextView) rootView.findViewById(R.id.progStartTestLbl);
		merkLbl = (TextView) rootView.findViewById(R.id.progMerklLbl);
		testLbl = (TextView) rootView.findViewById(R.id.progAbschlLbl);
		progressLbl = (TextView) rootView.findViewById(R.id.progProgLbl);
		
		themenBtn = (LinearLayout) rootView.findViewById(R.id.progThembBtn);
		themenContainer = (LinearLayout) rootView.findViewById(R.id.progthemenLO);
		merkBtn = (LinearLayout) rootView.findViewById(R.id.progMerkBtn);
		
		themenbLbl = (TextView) rootView.findViewById(R.id.progThembValLbl);
		themenGLbl = (TextView) rootView.findViewById(R.id.progThembGValLbl);
		themenYLbl = (TextView) rootView.findViewById(R.id.progThebYValLbl);
		themenRLbl = (TextView) rootView.findViewById(R.id.progThembRValLbl);
		
		listView = (ListView) rootView.findViewById(R.id.progBoegenlistView);
		homeBtn = (ImageView) rootView.findViewById(R.id.progHomeBtn);
		infoBtn = (ImageView) rootView.findViewById(R.id.progInfoBtn);
		themenbIV = (ImageView) rootView.findViewById(R.id.progThemIV);
		merkbIV = (ImageView) rootView.findViewById(R.id.progMerkbIV);
		headBar = (RelativeLayout) rootView.findViewById(R.id.progHeadBar);
		
		scrollView = (ScrollView) rootView.findViewById(R.id.progScrollView);
		scrollViewLO = (LinearLayout) rootView.findViewById(R.id.progScrollViewLO);
		
		finalFalseLbl = (TextView) rootView.findViewById(R.id.progFinalFalseTV);
		finalRightLbl = (TextView) rootView.findViewById(R.id.progFinalRightTV);
		finalValsLO = (RelativeLayout) rootView.findViewById(R.id.progFinalValsLO);
		
		ImageView phoneIV = (ImageView) rootView.findViewById(R.id.prog_lo_phone_iv);
		
		// The image is scaled to 320dp on phones and 550dp on tablets. The transformation keeps
		// the aspect ratio: a 1000x500 source with a 960px target gives a ratio of 0.5 and a
		// height of 480px.
		final int desiredWidth = Utils.dpToPx(getContext(), 320);
		
		int finalTargetWidth = desiredWidth;
		if(getResources().getBoolean(R.bool.isTab)) {
			finalTargetWidth = Utils.dpToPx(getContext(), 550);
		}
		
		// Copied into a final local so the anonymous Transformation can read it.
		final int targetWidth = finalTargetWidth;
		
		Transformation transformation = new Transformation() {

		    @Override
		    public Bitmap transform(Bitmap source) {
		        double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
		        int targetHeight = (int) (targetWidth * aspectRatio);
		        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
		        // createScaledBitmap can return the source itself when the size already matches.
		        // Recycling it in that case would destroy the bitmap being returned, so the source
		        // is recycled only when a new bitmap came back, as Picasso's Transformation
		        // contract requires.
		        if (result != source) {
		            source.recycle();
		        }
		        return result;
		    }

		    @Override
		    public String key() {
		        return "transformation" + " desiredWidth";
		    }
		};
		
		// Picasso loads the lernfortschritt_anzeige drawable asynchronously, so the scaled image
		// appears in phoneIV after this method has returned.
		Picasso.with(this.getContext()).load(R.drawable.lernfortschritt_anzeige).transform(transformation).into(phoneIV);
		
		
		// When present, the schoolColor preference is parsed with Color.parseColor, so it must be
		// in a form that method accepts, such as "#RRGGBB". It tints the title, the screen
		// background and both tab icons.
		if(DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor") != null) {
			String schoolColorStr = DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor");
			titleLbl.setBackgroundColor(Color.parseColor(schoolColorStr));
			lo.setBackgroundColor(Color.parseColor(schoolColorStr));
			themenbIV.setBackgroundColor(Color.parseColor(schoolColorStr));
			merkbIV.setBackgroundColor(Color.parseColor(schoolColorStr));
		}
		// Only the value "1" switches the title to black text and the home and info buttons to the
		// home_d and info_d drawables; any other value, or no value, keeps the layout defaults.
		if(DataManager.getInstance().getPreferenceForKey(getActivity(), "SecondIsBlack") != null) {
			if(DataManager.getInstance().getPreferenceForKey(getActivity(), "SecondIsBlack").equals("1")) {
				titleLbl.setTextColor(Color.BLACK);
				homeBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.home_d));
				infoBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.info_d));
			}
		}
		
		// Tablet sizing: taller topic row, larger tab labels and icons, and an 80dp head bar.
		if(getResources().getBoolean(R.bool.isTab)) {
			rowLO.getLayoutParams().height = Utils.dpToPx(getContext(), 240);
			themenbLbl.setTextSize(26);
			merkLbl.setTextSize(26);
			merkbIV.getLayoutParams().height = Utils.dpToPx(getContext(), 85);
			themenbIV.getLayoutParams().height = Utils.dpToPx(getContext(), 85);
			headBar.getLayoutParams().height = Utils.dpToPx(getContext(), 80);
		}
		
		titleLbl.setText(getResources().getString(R.string.Lernfortschritt));
		startLbl.setText(getResources().getString(R.string.Start));
		progressLbl.setText(getResources().getString(R.string.Lernfortschritt));
		testLbl.setText(getResources().getString(R.string.Abschlusstest));
		abschlLbl.setText(getResources().getString(R.string.Abschlusstest));
		merkLbl.setText(getResources().getString(R.string.Merkzettel));
		
		// Any stored language other than "0" counts as foreign. This read has no null guard,
		// unlike the one in generateScrollView.
		isforeign = 0;
		if(!DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("0")) {
			isforeign = 1;
		}
		
		// The screen starts on the topic tab; the themenBtn and merkBtn listeners below swap these
		// two visibilities.
		scrollView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		
		AppDataSource ds = null;
		try {
        	ds = new AppDataSource(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
		
		// ProgressValue is stored as a string holding a float. The label shows it rounded, so 69.5
		// gives "70%", while the unrounded value drives the color band, the ring sweep and the
		// final-test threshold; with no value the screen shows 0% and all three use 0.
		float value = 0.0f;
		if(DataManager.getInstance().getPreferenceForKey(getActivity(), "ProgressValue") != null) {
			value = Float.valueOf(DataManager.getInstance().getPreferenceForKey(getActivity(), "ProgressValue"));
			int rounded = Math.round(value);
			percentLbl.setText(rounded + "%");
		}else {
			percentLbl.setText("0%");
		}
		
		// Final copy so the start circle's listener can read the value captured at creation time.
		final float finalProgress = value;
		
		homeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Home goes through the activity's back handling, reached through the static
				// MainActivity.activity reference rather than getActivity().
				MainActivity.activity.onBackPressed();
			}
		});
		
		// Cast once and reused by the dialogs and by every navigation call below.
		final MainActivity act = (MainActivity) MainActivity.activity;
		
		infoBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog dlg = null;
				// Lollipop and newer use the material light alert theme; older versions fall back
				// to the device default dialog theme.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					dlg = new AlertDialog.Builder(act, android.R.style.Theme_Material_Light_Dialog_Alert).create();
				}else {
					dlg = new AlertDialog.Builder(act, android.R.style.Theme_DeviceDefault_Dialog).create();
				}
				((AlertDialog) dlg).setMessage(getResources().getString(R.string.ACHTUNG_Die_Erfolgschance_berechnen_wir_auf_die_absolvierten_Themenbögen) + " " + getResources().getString(R.string.Testbögen_werden_hier_nicht_berücksichtigt));
				((AlertDialog) dlg).setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dlg.show();
			}
		});
		
		// If no marked question exists, a placeholder Question with questionUID -1 is added. The
		// list then shows one row that the adapter draws as an empty-state message, isEnabled
		// disables and the item click handler ignores.
		final ArrayList<Question> merkList = ds.getAllMarkerQuestion(getActivity());
		
		if(merkList.size() == 0) {
			Question question = new Question();
			question.questionUID = -1;
			merkList.add(question);
		}
		
		// The adapter holds this same merkList instance, so positions from onItemClick index it
		// directly.
		MerkzettelArrayAdapter merkzettelArrayAdapter = new MerkzettelArrayAdapter(getContext(), merkList, ds, isforeign);
		listView.setAdapter(merkzettelArrayAdapter);
		
		// Topic tab: it shows the scroll view and changes margins so the two tabs look different.
		// merkBtn's listener mirrors this with the visibilities and margins swapped.
		themenBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				
				// In both listeners clickedParams always belongs to themenBtn and disParams to
				// merkBtn, whichever tab was tapped.
				LinearLayout.LayoutParams clickedParams = (LinearLayout.LayoutParams) themenBtn.getLayoutParams();
				LinearLayout.LayoutParams disParams = (LinearLayout.LayoutParams) merkBtn.getLayoutParams();
				
				// Here themenBtn keeps only a 1dp top margin, while merkBtn gets 1dp on the left,
				// top and bottom.
				clickedParams.setMargins(0, Utils.dpToPx(getContext(), 1), 0, 0);
				disParams.setMargins(Utils.dpToPx(getContext(), 1), Utils.dpToPx(getContext(), 1), 0, Utils.dpToPx(getContext(), 1));
				
				merkBtn.setLayoutParams(disParams);
				themenBtn.setLayoutParams(clickedParams);
			}
		});
		
		merkBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listView.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				
				LinearLayout.LayoutParams clickedParams = (LinearLayout.LayoutParams) themenBtn.getLayoutParams();
				LinearLayout.LayoutParams disParams = (LinearLayout.LayoutParams) merkBtn.getLayoutParams();
				
				// Here themenBtn gets 1dp on the top and bottom, while merkBtn keeps 1dp on the
				// left and top with no bottom margin.
				clickedParams.setMargins(0, Utils.dpToPx(getContext(), 1), 0, Utils.dpToPx(getContext(), 1));
				disParams.setMargins(Utils.dpToPx(getContext(), 1), Utils.dpToPx(getContext(), 1), 0, 0);
				
				merkBtn.setLayoutParams(disParams);
				themenBtn.setLayoutParams(clickedParams);
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// ignore repeated taps within one second
		        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
		            return;
		        }
		        // The stamp changes only for accepted taps, so the one-second window counts from
		        // the last accepted tap, not the last attempt.
		        mLastClickTime = SystemClock.elapsedRealtime();
				
				Question q = merkList.get(position);
				if(q.questionUID != -1) {
					
					// A marked question opens on its own as a one-question list with no sheet,
					// outside the final test and starting at index 0. The state is set before
					// selectItem because the new LearningFragment reads it.
					DataManager.getInstance().currentQuestionIdx = 0;
					DataManager.getInstance().currentSheet = null;
					DataManager.getInstance().allQuestionModus = false;
					DataManager.getInstance().isFinalTest = false;
					
					ArrayList<Question> questions = new ArrayList<Question>();
					questions.add(q);
					DataManager.getInstance().currentQuestions = questions;
					
					act.mNavigationDrawerFragment.selectItem(new LearningFragment());
				}
			}
		});
		
		// A second data source supplies the topics. generateScrollView runs here on the UI thread,
		// so its runOnUiThread calls run their Runnables immediately and in order.
		AppDataSource ds2 = null;
		try {
        	ds2 = new AppDataSource(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
		ArrayList<Topic> topics = ds2.getTopics();
		generateScrollView(getActivity(), topics);
		
		int strokeColor = getResources().getColor(R.color.redCircle);
		int backColor = getResources().getColor(R.color.appGreyBasic);
		String desc = "";
		
		// Color bands: below 30 gives red with the mangelhaft string, 30 up to below 70 gives
		// yellow with befriedigend, and 70 and above gives green with gut. For example, 45 falls
		// in yellow. A NaN value fails all three tests and keeps the red default with an empty
		// description.
		if(value < 30) {
			strokeColor = getResources().getColor(R.color.redCircle);
			desc = getResources().getString(R.string.mangelhaft);
		}else if(value < 70) {
			strokeColor = getResources().getColor(R.color.yellowCircle);
			desc = getResources().getString(R.string.befriedigend);
		}else if(value >= 70) {
			strokeColor = getResources().getColor(R.color.greenCircle);
			desc = getResources().getString(R.string.gut);
		}
		// The final results block stays hidden unless the branch below finds usable "Dealcheck"
		// data.
		finalValsLO.setVisibility(View.GONE);
		// At 90 or above, the start circle fills green and the "Dealcheck" preference is split on
		// "/". With at least two parts and a first number above 1, the label changes to the
		// Wiederholen string and both parts are shown. "3/1" shows 3 and 1, while "1/2" keeps the
		// block hidden.
		if(value >= 90) {
			backColor = getResources().getColor(R.color.greenCircle);
			String dealInfoStr = DataManager.getInstance().getPreferenceForKey(getActivity(), "Dealcheck");
			String[] dealContent = dealInfoStr.split("/");
			
			if(dealContent.length > 1) {
				
				if(Integer.valueOf(dealContent[0]) > 1) {
					startLbl.setText(getResources().getString(R.string.Wiederholen));
					finalRightLbl.setText(dealContent[0]);
					finalFalseLbl.setText(dealContent[1]);
					finalValsLO.setVisibility(View.VISIBLE);
				}
			}
		}
		
		percentLbl.setTextColor(strokeColor);
		descLbl.setTextColor(strokeColor);
		descLbl.setText(desc);
		
		// Geometry in dp. On phones the filled start circle spans 9 to 140 and the ring 12 to 135
		// with an 8dp stroke; on tablets they span 20 to 245 and 25 to 240 with a 13dp stroke. The
		// ring sits 3dp inside the circle on each side on phones and 5dp on tablets.
		int offset = 9;
		int endOffset = 140;
		int sOffset = 12;
		int sEndOffset = 135;
		int strokeWidth = 8;
		
		if(getResources().getBoolean(R.bool.isTab)) {
			offset = 20;
			endOffset = 245;
			sOffset = 25;
			sEndOffset = 240;
			strokeWidth = 13;
		}
		
		// Create a circle
		progStartCircle.setRect(new RectF(Utils.dpToPx(getContext(), offset), Utils.dpToPx(getContext(), offset),Utils.dpToPx(getContext(), endOffset),Utils.dpToPx(getContext(), endOffset)));
		progStartCircle.setColor(backColor);
		// The start circle's paint is set to FILL and it is animated to 360 with a duration of
		// zero, while the ring below keeps its own settings and animates over 1000ms.
		progStartCircle.paint.setStyle(Paint.Style.FILL);
		CircleAnimation anim = new CircleAnimation(progStartCircle, 360);
		anim.setDuration(0l);
		progStartCircle.startAnimation(anim);
		
		
		
		// Create a circle
		progProgCircle.setRect(new RectF(Utils.dpToPx(getContext(), sOffset), Utils.dpToPx(getContext(), sOffset),Utils.dpToPx(getContext(), sEndOffset),Utils.dpToPx(getContext(), sEndOffset)));
		progProgCircle.setStrokeWidth(Utils.dpToPx(getContext(), strokeWidth));
		progProgCircle.setAngle(0);
		progProgCircle.setColor(strokeColor);
		// Sweep angle = round(360 * value / 100). For example, 45% gives 162 and 62.5% gives 225;
		// the angle is reset to 0 first so the animation starts from an empty ring.
		CircleAnimation anim2 = new CircleAnimation(progProgCircle, Math.round(((360 * value) / 100)));
		anim2.setDuration(1000l);
		progProgCircle.startAnimation(anim2);
		
		// Below 90 the start circle only shows the finalTestInfo dialog. At 90 or above it loads
		// the final test questions, sets isFinalTest to true and opens LearningFragment. The check
		// uses finalProgress as captured in onCreateView, not a fresh read of the preference.
		progStartCircle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
        				
						// ignore repeated taps within one second
				        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				            return;
				        }
				        mLastClickTime = SystemClock.elapsedRealtime();
				        
        				if(finalProgress < 90) {

    						Dialog dlg = null;
    						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    							dlg = new AlertDialog.Builder(act, android.R.style.Theme_Material_Light_Dialog_Alert).create();
    						}else {
    							dlg = new AlertDialog.Builder(act, android.R.style.Theme_DeviceDefault_Dialog).create();
    						}
	        				((AlertDialog) dlg).setMessage(getResources().getString(R.string.finalTestInfo));
	        				((AlertDialog) dlg).setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.Okay), new DialogInterface.OnClickListener() {
	        					
	        					@Override
	        					public void onClick(DialogInterface dialog, int which) {
	        						dialog.dismiss();
	        					}
	        				});
	        				dlg.show();
        				} else {
        				
		        			try {
								// A new data source is opened on each accepted tap. An IOException
								// anywhere in this block skips all DataManager changes and the
								// navigation.
								AppDataSource ds = new AppDataSource(getContext());
								ArrayList<Question> deal = ds.getQuestionsForFinalTest(getActivity());
								
								DataManager.getInstance().currentQuestions = deal;
								DataManager.getInstance().currentSheet = null;
								DataManager.getInstance().currentQuestionIdx = 0;
								DataManager.getInstance().allQuestionModus = false;
								DataManager.getInstance().isFinalTest = true;
								
								act.mNavigationDrawerFragment.selectItem(new LearningFragment());
								
							} catch (IOException e) {
								e.printStackTrace();
							}
        				}
        			}
        		});
		
		return rootView;
	}
	
	/**
	 * Reads three sheet counts as strings and sums them. Index 2 goes to themenRLbl, 0 to
	 * themenGLbl and 1 to themenYLbl, and the summary reads "total/allSheets" plus the Themenbögen
	 * string. For example, ["4","2","1"] gives "7/N". It then adds a label and the button rows for
	 * each topic.
	 */
	private void generateScrollView(Activity act, ArrayList<Topic> topics) {
		
		AppDataSource ds2 = null;
		try {
        	ds2 = new AppDataSource(act);
        } catch (IOException e) {
            e.printStackTrace();
        }
		ArrayList<String> vals = ds2.getSheetCountForColorsForAllTopics(getActivity());
		
		// Integer.valueOf parses each string, so the list needs at least three numeric entries.
		final int total = (Integer.valueOf(vals.get(0)) + Integer.valueOf(vals.get(1)) + Integer.valueOf(vals.get(2)));
		final AppDataSource finalDs = ds2;
		
		// Activity.runOnUiThread runs the Runnable at once on the UI thread and queues it
		// otherwise, so these label updates work from either caller.
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				themenRLbl.setText(vals.get(2));
				themenGLbl.setText(vals.get(0));
				themenYLbl.setText(vals.get(1));
				themenbLbl.setText(total + "/" + finalDs.getTotalTopicSheetCount(getActivity()) + " " + getResources().getString(R.string.Themenbögen));
				themenContainer.setVisibility(View.VISIBLE);
			}
		});
		
		// One params object is shared by every topic label: 15dp side margins and a 10dp top
		// margin.
		LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtParams.setMargins(Utils.dpToPx(getContext(), 15), Utils.dpToPx(getContext(), 10), Utils.dpToPx(getContext(), 15), 0);
		
		// With no topics, a single topicInfo label is shown and the method returns before any
		// buttons are built.
		if(topics.size() == 0) {
			final TextView lbl = new TextView(getContext());
			lbl.setText(getResources().getString(R.string.topicInfo));
			if(getResources().getBoolean(R.bool.isTab)) {
				lbl.setTextSize(25);
			}else {
				lbl.setTextSize(18);
			}
			
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					scrollViewLO.addView(lbl, txtParams);
				}
			});
			return;
		}
		
		// Each topic label is posted hidden before its button rows, so it sits above them in
		// scrollViewLO. It becomes visible only when generateBtns reports at least one row, which
		// keeps topics without shown buttons from leaving a bare heading.
		for(final Topic t : topics) {

			final TextView lbl = new TextView(getContext());
			// Unlike onCreateView, this language check tolerates a missing preference and then
			// falls back to topicName.
			if(DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage") != null && !DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("0")) { 
				lbl.setText(t.fl_topicName);
			}else {
				lbl.setText(t.topicName);
			}
			if(getResources().getBoolean(R.bool.isTab)) {
				lbl.setTextSize(25);
			}else {
				lbl.setTextSize(16);
			}
			
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					lbl.setVisibility(View.GONE);
					scrollViewLO.addView(lbl, txtParams);
				}
			});

			if(generateBtns(act, t, scrollViewLO) > 0) {
				
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						lbl.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}
	
	// Adds the sheet buttons of a topic in rows of 'cols' buttons and returns the number of rows added
	private int generateBtns(Activity act, final Topic t, final LinearLayout merkLO) {
		
		// A separate data source supplies this topic's numbers of basic and additional sheets,
		// which bound the two loops below.
		AppDataSource ds = null;
		try {
        	ds = new AppDataSource(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
		
		Integer basicCount = ds.getBasicSheetCountForTopic(getActivity(), t.topicID);
		Integer addiCount = ds.getAdditionalSheetCountForTopic(t.topicID);
		
		
		// Button size comes from the full display width: (width - (cols + 1) * 15dp) / cols. On a
		// 1080px phone where 15dp is 45px, that is (1080 - 270) / 5 = 162px, leaving room for a
		// 15dp margin before each button and at the end.
		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		
		int cols = 5;
		
		if(getResources().getBoolean(R.bool.isTab)) {
			cols = 8;
		}
		
		int btnsize = (width - ((cols + 1) * Utils.dpToPx(getContext(), 15))) / cols;
		
		// row counts the rows attached to merkLO and is the return value. btnCount counts slots
		// used in the current rowLO. counter is the 0-based sheet index within the current loop,
		// and count is the total number of buttons shown across both loops.
		int row = 0;
		LinearLayout rowLO = new LinearLayout(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, Utils.dpToPx(getContext(), 15), 0, 0);
		rowLO.setLayoutParams(lp);
		
		// These params objects are shared by every button. tParams fills the button with its
		// label, btnParams gives a square with a 15dp left margin, tvParams pins the count badge
		// bottom-right with a 3dp inset, and ivParams sizes the square background.
		RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnsize, btnsize);
		btnParams.setMargins(Utils.dpToPx(getContext(), 15), 0, 0, 0);
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvParams.setMargins(0, 0, Utils.dpToPx(getContext(), 3), 0);
		tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(btnsize, btnsize);

		int btnCount = 0;
		int counter = 0;
		int count = 0;
		
		for(int i = 0; i < basicCount; i++) {
			
			btnCount++;
			
			final int finalCounter = counter;
			final AppDataSource finalDS = ds;
			// Both counts are for sheet number i + 1, which is 1-based; the last argument 0 or 1
			// selects which of the two counts comes back.
			int cnt = ds.getbasicCountFromPassed(t.topicID, i + 1, 0);
			int cntPassed = ds.getbasicCountFromPassed(t.topicID, i + 1, 1);
			
			final RelativeLayout btnLO = new RelativeLayout(getContext());
			btnLO.setLayoutParams(btnParams);
			
			final ImageView iv = new ImageView(getContext());
			iv.setBackgroundDrawable(btnBackGround(cnt, cntPassed));
			iv.setLayoutParams(ivParams);

			btnLO.addView(iv);
			
			final AutoResizeTextView txtView = new AutoResizeTextView(getContext());
			txtView.setMaxLines(1);
			txtView.setGravity(Gravity.CENTER);
			txtView.setTextColor(Color.WHITE);
			txtView.setLayoutParams(tParams);
			
			if(getResources().getBoolean(R.bool.isTab)) {
				txtView.setTextSize(20);
			}else {
				txtView.setTextSize(16);
			}
			
			txtView.setText("G" + (i + 1));
			btnLO.addView(txtView);
			
			// The badge shows cnt minus cntPassed only when that difference is above 1. For
			// example, cnt 5 and cntPassed 2 give "3x"; a difference of 1 or less shows no badge.
			int multi = cnt - cntPassed;
			if(multi > 1) {
				TextView multiLbl = new TextView(getContext());
				multiLbl.setTextSize(11);
				multiLbl.setTextColor(Color.WHITE);
				multiLbl.setText(String.valueOf(multi) + "x");
				multiLbl.setLayoutParams(tvParams);
				btnLO.addView(multiLbl);
			}
			
			final MainActivity a = (MainActivity) MainActivity.activity;
			
			// A tap loads the basic questions for sheet finalCounter + 1 and does nothing if none
			// come back. Otherwise it installs a Sheet with date 0, that sheet number and the
			// language flag before opening LearningFragment.
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ArrayList<Question> deal = finalDS.getBasicQuestions(getActivity(), t.topicID, finalCounter + 1);
					if(deal.size() > 0) {
						DataManager.getInstance().currentQuestions = deal;
						DataManager.getInstance().currentQuestionIdx = 0;
						DataManager.getInstance().allQuestionModus = false;
						DataManager.getInstance().isFinalTest = false;
						
						Sheet s = new Sheet();
						s.topicID = t.topicID;
						s.isForeign = 0;
						if(!DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("0")) {
							s.isForeign = 1;
						}
						s.date = 0;
						s.topicSheetNr = finalCounter + 1;
						s.questions = deal;
						DataManager.getInstance().currentSheet = s;
						
						a.mNavigationDrawerFragment.selectItem(new LearningFragment());
					}
				}
			});
			
			// A button with cnt < cntPassed or cnt <= 0 is not added, and undoing btnCount frees
			// its slot. Otherwise it goes into the row captured now, because rowLO is replaced
			// once a row fills.
			if(cnt < cntPassed || cnt <= 0) {
				btnCount--;
			}else {
				count++;
				final LinearLayout finalRowLO1 = rowLO;
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						finalRowLO1.addView(btnLO);
					}
				});
			}
			
			counter++;
			
			// Once a row holds cols shown buttons, it is posted into merkLO and a new row starts
			// with a copy of lp's 15dp top margin. With cols 5 and 12 shown buttons, two full rows
			// are flushed here and 2 buttons remain for the final row.
			if(btnCount == cols) {
				btnCount = 0;
				row++;
				final LinearLayout finalRowLO = rowLO;
				
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						merkLO.addView(finalRowLO);
					}
				});
				
				rowLO = new LinearLayout(getContext());
				rowLO.setLayoutParams(new LinearLayout.LayoutParams(lp));
			}
		}
		
		// counter restarts so additional sheets are numbered from 1 again. btnCount and rowLO
		// carry over, so additional buttons keep filling the row the basic buttons left.
		counter = 0;
		
		for(int i = 0; i < addiCount; i++) {
			
			btnCount++;
			
			final int finalCounter = counter;
			final AppDataSource finalDS = ds;
			// Same two-count lookup as for basic sheets, using the additional-sheet query.
			int cnt = ds.getadditionalCountFromPassed(getActivity(), t.topicID, i + 1, 0);
			int cntPassed = ds.getadditionalCountFromPassed(getActivity(), t.topicID, i + 1, 1);
			
			final RelativeLayout btnLO = new RelativeLayout(getContext());
			btnLO.setLayoutParams(btnParams);
			
			final ImageView iv = new ImageView(getContext());
			iv.setBackgroundDrawable(btnBackGround(cnt, cntPassed));
			iv.setLayoutParams(ivParams);

			btnLO.addView(iv);
			
			final AutoResizeTextView txtView = new AutoResizeTextView(getContext());
			txtView.setMaxLines(1);
			txtView.setGravity(Gravity.CENTER);
			txtView.setTextColor(Color.WHITE);
			txtView.setLayoutParams(tParams);
			
			if(getResources().getBoolean(R.bool.isTab)) {
				txtView.setTextSize(20);
			}else {
				txtView.setTextSize(16);
			}
			
			// Additional sheets use the "Z" prefix; for example, i = 0 shows "Z1".
			txtView.setText("Z" + (i + 1));
			btnLO.addView(txtView);
			
			int multi = cnt - cntPassed;
			if(multi > 1) {
				TextView multiLbl = new TextView(getContext());
				multiLbl.setTextSize(11);
				multiLbl.setTextColor(Color.WHITE);
				multiLbl.setText(String.valueOf(multi) + "x");
				multiLbl.setLayoutParams(tvParams);
				btnLO.addView(multiLbl);
			}
			
			final MainActivity a = (MainActivity) MainActivity.activity;
			
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ArrayList<Question> deal = finalDS.getAdditionalQuestions(getActivity(), t.topicID, finalCounter + 1);
					if(deal.size() > 0) {
						DataManager.getInstance().currentQuestions = deal;
						DataManager.getInstance().currentQuestionIdx = 0;
						DataManager.getInstance().allQuestionModus = false;
						DataManager.getInstance().isFinalTest = false;
						
						Sheet s = new Sheet();
						s.topicID = t.topicID;
						s.isForeign = 0;
						if(!DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("0")) {
							s.isForeign = 1;
						}
						s.date = 0;
						// Additional sheets set topicSheetNr to 0 and carry their number in
						// internAdditionalSheetNr instead.
						s.topicSheetNr = 0;
						s.internAdditionalSheetNr = finalCounter + 1;
						s.questions = deal;
						DataManager.getInstance().currentSheet = s;
						
						a.mNavigationDrawerFragment.selectItem(new LearningFragment());
					}
				}
			});
			
			if(cnt < cntPassed || cnt <= 0) {
				btnCount--;
			}else {
				count++;
				final LinearLayout finalRowLO1 = rowLO;
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						finalRowLO1.addView(btnLO);
					}
				});
			}
			
			counter++;
			
			if(btnCount == cols) {
				btnCount = 0;
				row++;
				final LinearLayout finalRowLO = rowLO;
				
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						merkLO.addView(finalRowLO);
					}
				});
				
				rowLO = new LinearLayout(getContext());
				rowLO.setLayoutParams(new LinearLayout.LayoutParams(lp));
			}
		}
		
		// If any button was shown, the last row is posted with 15dp top and bottom margins and
		// counted. When nothing was shown, btnCount never reached cols and row stays 0, which
		// keeps the topic label hidden.
		if(count > 0) {
			row++;
			
			final LinearLayout finalRowLO = rowLO;
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					((LinearLayout.LayoutParams) finalRowLO.getLayoutParams()).setMargins(0, Utils.dpToPx(getContext(), 15), 0, Utils.dpToPx(getContext(), 15));
					merkLO.addView(finalRowLO);
				}
			});
		}
		
		
		return row;
	}
	
	
	/**
	 * Defaults to green. Both counts 0 gives white, equal nonzero counts give yellow, and cnt1 >
	 * cnt2 gives red. For example, (0,0) is white, (2,2) yellow, (3,1) red and (1,2) green.
	 */
	@SuppressWarnings("deprecation")
	private Drawable btnBackGround(int cnt1, int cnt2) {
		
		Drawable drawable = getActivity().getResources().getDrawable(R.drawable.rounded_corner_green_btn);
		
		if(cnt1 == 0 && cnt2 == 0) {
			drawable = getActivity().getResources().getDrawable(R.drawable.rounded_corner_white_btn);
		}else if(cnt1 == cnt2) {
			drawable = getActivity().getResources().getDrawable(R.drawable.rounded_corner_yellow_btn);
		}else if(cnt1 > cnt2) {
			drawable = getActivity().getResources().getDrawable(R.drawable.rounded_corner_red_btn);
		}
		
		return drawable;
	}
	
	/**
	 * Shows a non-cancelable progress dialog, builds the topic scroll view off the UI thread, and
	 * dismisses the dialog afterwards. View insertions reach the UI through generateScrollView's
	 * runOnUiThread posts, and an IOException is recorded as IO_ERROR in error.
	 */
	class LoadUITask extends AsyncTask<Void, Void, Void> {
		
		private ProgressDialog dialog;
		private final Activity act;
		eError error = eError.NO_ERROR;
		
		public LoadUITask(Activity act) {
			this.act = act;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				 AppDataSource ds = new AppDataSource(act);
				 ArrayList<Topic> topics = ds.getTopics();
				 generateScrollView(act, topics);
			} catch (IOException e) {
				e.printStackTrace();
				error = eError.IO_ERROR;
			}
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog is created in onPreExecute, which AsyncTask runs on the UI thread before
			// doInBackground.
			dialog = new ProgressDialog(act, R.style.ProgressTheme);
			dialog.setCancelable(false);
			dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The isShowing check avoids dismissing a dialog that is already gone.
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * Adapter for the marked-question list. It passes -1 as the layout resource because getView
	 * inflates listview_boegen_row itself.
	 */
	public class MerkzettelArrayAdapter extends ArrayAdapter<Question> {
		private final Context context;
		private final ArrayList<Question> values;
		private AppDataSource ds;
		private int foreign;

		public MerkzettelArrayAdapter(Context context, ArrayList<Question> values, AppDataSource ds, int foreign) {
			super(context, -1, values);
			this.context = context;
			this.values = values;
			this.ds = ds;
			this.foreign = foreign;
		}
		
		/**
		 * The questionUID -1 placeholder reports itself disabled, so the ListView neither
		 * highlights it nor treats it as clickable.
		 */
		@Override
		public boolean isEnabled(int position) {
			Question q = values.get(position);
			if(q.questionUID != -1) {
				return true;
			}else {
				return false;
			}
		}

		/**
		 * Each call inflates a fresh row and ignores convertView. Because of that, the message
		 * label added to the placeholder row can never show up in a recycled row for a real
		 * question.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.listview_boegen_row, parent, false);
			TextView txtLbl = (TextView) rowView.findViewById(R.id.boegen_row_infoLbl);
			TextView titleLbl = (TextView) rowView.findViewById(R.id.boegen_row_titleLbl);
			ImageView iv = (ImageView) rowView.findViewById(R.id.boegen_row_IV);
			RelativeLayout lo = (RelativeLayout) rowView.findViewById(R.id.boegen_row_lo);
			
			// Tablet rows are 100dp tall with a 60dp icon and larger text.
			if(getResources().getBoolean(R.bool.isTab)) {
				lo.getLayoutParams().height = Utils.dpToPx(getContext(), 100);
				
				iv.getLayoutParams().width = Utils.dpToPx(getContext(), 60);
				txtLbl.setTextSize(18);
				titleLbl.setTextSize(26);
			}
			
			Question q = values.get(position);
			if(q.questionUID != -1) {
				
				txtLbl.setVisibility(View.VISIBLE);
				iv.setVisibility(View.VISIBLE);
				titleLbl.setVisibility(View.VISIBLE);
				
				// The title uses the foreign flag, but the icon is looked up from the name fetched
				// with flag 0. The info line is points, the Punkte string, three spaces and
				// questionNumber; for example, 4 points gives "4 " + that string + "   " +
				// questionNumber.
				titleLbl.setText(ds.getTopicName(q.topicUID, foreign));
				txtLbl.setText(q.points + " " + getResources().getString(R.string.Punkte) + "   " + q.questionNumber);
				iv.setImageResource(Utils.iconImageResIDForTopicName(getActivity(), ds.getTopicName(q.topicUID, 0)));
				
				// The icon background follows the schoolColor preference when set and otherwise
				// uses appDefault.
				if(DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor") != null) {
					iv.setBackgroundColor(Color.parseColor(DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor")));
				}else {
					iv.setBackgroundColor(getResources().getColor(R.color.appDefault));
				}
				
				
			}else {
				// The placeholder row hides all three views and adds a message label. The row
				// container's params are replaced with AbsListView params of wrap height so the
				// row grows to fit the message.
				txtLbl.setVisibility(View.GONE);
				iv.setVisibility(View.GONE);
				titleLbl.setVisibility(View.GONE);
				
				TextView nothingLbl = new TextView(context);
				nothingLbl.setTextColor(getResources().getColor(R.color.appGreyTxtColor));
				nothingLbl.setText(getResources().getString(R.string.Du_hast_noch_keine_markierten_Fragen) + "\n" + getResources().getString(R.string.merkzettelInfo));
				
				if(getResources().getBoolean(R.bool.isTab)) {
					nothingLbl.setTextSize(20);
				}else {
					nothingLbl.setTextSize(15);
				}
				
				// RelativeLayout params are built with LinearLayout's constants; MATCH_PARENT and
				// WRAP_CONTENT carry the same values in every ViewGroup.LayoutParams subclass.
				RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tParams.setMargins(Utils.dpToPx(context, 15), Utils.dpToPx(context, 15), Utils.dpToPx(context, 15), Utils.dpToPx(context, 15));
				
				nothingLbl.setLayoutParams(tParams);
				lo.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				lo.addView(nothingLbl);
			}
			
			
			return rowView;
		}
	}
}
