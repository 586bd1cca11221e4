/*
 * Shows one chapter's HTML in a WebView, with in-page text search and a bottom sheet for read
 * count, rating and comments on that chapter. onCreate binds the views, builds the bottom sheet
 * and its comment adapter, then loads the chapter and, only when the network is up, starts the
 * read-count, rating and comment requests. Each server call runs as an RxJava observer that is
 * added to one CompositeDisposable and delivers on the main thread, and most of them share a
 * single progress dialog. Comment add and edit go through NewCommentsActivity and come back
 * through onActivityResult, while edit and delete requests come from the adapter's listener
 * callbacks.
 */
package com.jalroza.agrinet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalroza.agrinet.dialogs.CommentOptionsDialog;
import com.jalroza.agrinet.dialogs.LoadingDialog;
import com.jalroza.agrinet.model.CommentListResponse;
import com.jalroza.agrinet.model.EmptyResponse;
import com.jalroza.agrinet.model.RatingCommentAckResponse;
import com.jalroza.agrinet.model.RatingCommentPostResponse;
import com.jalroza.agrinet.model.RatingCommentResponse;
import com.jalroza.agrinet.model.ReadRatingResponse;
import com.jalroza.agrinet.module.comments.CommentActionListener;
import com.jalroza.agrinet.module.comments.CommentsAdapter;
import com.jalroza.agrinet.module.comments.CommentsListener;
import com.jalroza.agrinet.module.comments.Comment;
import com.jalroza.agrinet.module.comments.HeaderItem;
import com.jalroza.agrinet.module.comments.NewCommentsActivity;
import com.jalroza.agrinet.network.ApiService;
import com.jalroza.agrinet.network.RetrofitProvider;
import com.jalroza.agrinet.third_parties.customfloatingbutton.FloatingActionButton;
import com.jalroza.agrinet.utils.AppInfoUtils;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.CountFormatter;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.EditTextField;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HtmlImageGetter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.QuizUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.SystemUtils;
import com.jalroza.agrinet.utils.ToastUtils;
import com.jalroza.agrinet.utils.fonts.FontCache;

/**
 * Serves as its own CommentsListener and CommentActionListener, so the adapter built in
 * setupBottomSheet calls straight back into onHeaderClicked, onEdit, onDelete and onEditDelete
 * here.
 */
public class ChapterReadActivity extends AppCompatActivity implements CommentsListener, CommentActionListener {

    /**
     * The request code onActivityResult matches for results from the comment editor; it is the
     * one NewCommentsActivity.start passes.
     */
    private static final int NEW_COMMENT_RC = AppInfoUtils.newCommentRequestCode;
    final String TAG = ChapterReadActivity.class.getSimpleName();
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.etSearch)
    EditTextField etSearch;
    @BindView(R.id.btnFloat)
    FloatingActionButton btnFloat;
    @BindView(R.id.tvMatchCnt)
    TextView tvMatchCnt;
    @BindView(R.id.tvNextMatched)
    TextView tvNextMatched;
    @BindView(R.id.toolbarLLQuiz)
    LinearLayout toolbarLLQuiz;
    @BindView(R.id.toolbarLLQuery)
    LinearLayout toolbarLLQuery;
    @BindView(R.id.toolbarLLSearch)
    LinearLayout toolbarLLSearch;
    @BindView(R.id.ivSearch)
    ImageView ivSearch;
    /**
     * The logged-in id read from shared preferences; it is sent with every request and compared
     * with a comment's owner in onEditDelete.
     */
    String userId;
    /**
     * Taken from AppState.contentId in setupWebView, so it stays 0 until the chapter content has
     * been found.
     */
    int chapterId;
    TextView readCountView;
    TextView ratingTextView;
    RatingBar ratingBar;
    TextView postRatingButton;
    /**
     * Found inside the bottom sheet layout rather than the activity layout, which is why it is not
     * ButterKnife-bound like the fields above.
     */
    RecyclerView commentsRecyclerView;
    /**
     * Created in setupBottomSheet, which runs during initViews, so it exists before setupWebView
     * calls loadComments.
     */
    private CommentsAdapter commentsAdapter;
    /**
     * Set together with editingPosition in onEdit and read by editComment after the editor
     * returns; they hold only the most recent edit target.
     */
    private Comment editingComment;
    private int editingPosition;
    private Activity activity;
    /**
     * Wraps the chapter fragment from QuizUtils into a full document; the pieces are joined as
     * header, body, footer in setupWebView.
     */
    private String htmlHeader = "<!DOCTYPE html>\n<html>\n<body>";
    private String htmlFooter = "</body>\n</html>";
    /**
     * Holds every request observer so onDestroy can cancel them all at once; results then no
     * longer reach views of a destroyed screen.
     */
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;
    private ApiService apiService;
    /**
     * Created lazily by whichever caller first finds it null, so that caller's cancelable flag
     * holds for all later uses; a single dialog is shared, so any hideProgress call dismisses it
     * for everyone.
     */
    private LoadingDialog progressDialog = null;


    /**
     * Built once in setupBottomSheet and toggled by btnFloat; it holds the read count, rating
     * controls and comment list.
     */
    private BottomSheetDialog bottomSheetDialog;

    /**
     * The try block also covers initViews and setupWebView, so any exception while binding views
     * or loading the chapter is printed and passed to ErrorReporter instead of ending the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_read);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(AppState.contentTitle);
            }
            // Must run before setupWebView: it binds the views and creates the adapter, API
            // service and disposable container that setupWebView and the loaders use.
            initViews();
            setupWebView();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
    }

    /**
     * The progress dialog is dismissed before super.onDestroy so it is not left attached to the
     * closing window, and the pending requests are disposed so their callbacks stop.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }

    private void initViews() {
        // Binding first fills the @BindView fields and wires the @OnClick and @OnTextChanged
        // handlers; every later step depends on those views.
        ButterKnife.bind(this);
        activity = this;
        userId = SharedPrefUtils.getUserLoginId(this);
        compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        apiService = RetrofitProvider.getRetrofit().create(ApiService.class);
        // Runs last here because it needs activity to be set for the adapter and popups.
        setupBottomSheet();
    }

    /**
     * Clears any queries left in AppState, loads the chapter, wires search, the quiz and query
     * buttons, and starts the network loads.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        if (AppState.queries != null)
            AppState.queries.clear();

        // An empty string here means the chapter could not be read; the check below sends the user
        // back to HomeActivity and finishes this screen.
        String textData = QuizUtils.getHtmlContent(activity);

        String htmlFinalContent = htmlHeader + textData + htmlFooter;

        if (textData.equals("")) {
            Popups.showToast(activity, "Cannot find the chapter or it is corrupted");
            startActivity(new Intent(activity, HomeActivity.class));
            finish();
            return;
        }
        // chapterId is only assigned once the content is known to exist, so the early return
        // leaves it unset.
        chapterId = AppState.contentId;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // With a null base URL the content loads as a standalone document, and JavaScript stays
        // enabled for scripts in the chapter HTML.
        webView.loadDataWithBaseURL(null, htmlFinalContent, "text/html", "UTF-8",
                null);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);

        webView.setWebViewClient(new ChapterWebViewClient());
        // Receives the results of findAllAsync from search; for example 3 matches shows "3 matches
        // found!" with the next button, while 1 match shows "1 matches found!" with the next
        // button hidden.
        webView.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                String strMatchFound = "No match found!";
                if (numberOfMatches > 0) {
                    strMatchFound = numberOfMatches + " matches found!";
                }
                tvMatchCnt.setText(strMatchFound);
                tvMatchCnt.setVisibility(View.VISIBLE);
                if (numberOfMatches > 1) {
                    tvNextMatched.setVisibility(View.VISIBLE);
                } else {
                    tvNextMatched.setVisibility(View.GONE);
                }
            }
        });
        // The quiz entry only appears when quizzes have at least one question; otherwise it and
        // its separator are hidden and the query button stands alone.
        if (AppState.questionsPerQuiz > 0) {
            toolbarLLQuiz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Popups.showQuizStart(activity);
                }
            });
        } else {
            toolbarLLQuiz.setVisibility(View.GONE);
            findViewById(R.id.queryAndQuizBtnSeparator).setVisibility(View.GONE);
        }

        toolbarLLQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, QueryListActivity.class);
                // CLEAR_TOP lets an existing QueryListActivity in the task be reused rather than
                // stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        etSearch.setOnFocusChangeListener(new SearchFocusChangeListener());
        etSearch.setOnEditorActionListener(new SearchEditorActionListener());


        SystemUtils.hideKeyboard(activity);

        // Offline, the bottom sheet button is hidden and none of the three requests is sent, so
        // the sheet stays unreachable for this visit.
        if (HttpUtils.isNetworkAvailable(activity)) {
            btnFloat.setVisibility(View.VISIBLE);
            loadReadCount();
            loadRatingSummary();
            loadComments();
        } else {
            btnFloat.setVisibility(View.GONE);
        }
    }


    /**
     * Toggles the bottom sheet open or closed with the floating button.
     */
    @OnClick
    void btnFloat() {
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }

    /**
     * Toggles search mode. Closing clears the text, restores the search icon and brings the
     * floating button back. Opening shows the field with the keyboard and hides the floating
     * button so it does not cover the results.
     */
    @OnClick
    void toolbarSearch() {
        if (etSearch.getVisibility() == View.VISIBLE) {
            ivSearch.setImageResource(R.drawable.ic_search);
            // Emptying the field also fires search through @OnTextChanged, which clears the
            // matches and hides the count views.
            etSearch.setText("");
            etSearch.setVisibility(View.GONE);
            tvMatchCnt.setVisibility(View.GONE);
            tvNextMatched.setVisibility(View.GONE);
            SystemUtils.hideKeyboard(activity);
            btnFloat.setVisibility(View.VISIBLE);
        } else {
            ivSearch.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            etSearch.setVisibility(View.VISIBLE);
            tvMatchCnt.setVisibility(View.GONE);
            tvNextMatched.setVisibility(View.GONE);
            etSearch.requestFocus();
            SystemUtils.showKeyboard(etSearch, activity);
            btnFloat.setVisibility(View.GONE);
        }
        // Runs in both branches so highlights from a previous search never stay on the page.
        webView.clearMatches();
    }

    /**
     * Moves the WebView's highlight forward to the next match of the current search; the keyboard
     * is hidden so the page is visible.
     */
    @OnClick
    void findNextMatchedWord() {
        SystemUtils.hideKeyboard(activity);
        webView.findNext(true);
    }

    /**
     * Runs on each text change. A non-empty key starts an asynchronous find whose count arrives in
     * the FindListener from setupWebView, and an empty key clears highlights and hides both result
     * views.
     */
    @OnTextChanged
    void search() {
        String strSearchKey = etSearch.getText().toString();
        if (!TextUtils.isEmpty(strSearchKey)) {
            webView.findAllAsync(strSearchKey);
        } else {
            webView.clearMatches();
            tvMatchCnt.setVisibility(View.GONE);
            tvNextMatched.setVisibility(View.GONE);
        }
    }

    /**
     * Only successful results carrying extras with NEW_COMMENT_RC are handled; a cancel, a missing
     * Intent or a missing bundle does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (null != data) {
                if (requestCode == NEW_COMMENT_RC) {
                    String commentStatus = null;
                    String newComment = null;
                    Bundle bundle = data.getExtras();

                    if (null != bundle) {
                        commentStatus = bundle.getString("op_tag");
                        newComment = bundle.getString("new_com");

                        // The op_tag match ignores case, so "edit" also edits; any other tag, or
                        // none at all, posts new_com as a new comment.
                        if (null != commentStatus && commentStatus.equalsIgnoreCase("EDIT")) {
                            editComment(newComment);
                        } else {
                            postComment(newComment);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads editingComment and editingPosition, so it may only run after onEdit has set them.
     * The list row changes only after the server answers successfully; an error leaves it as it
     * was.
     */
    private void editComment(String newComment) {
        // Uses the shared progress dialog and shows it until the request completes or fails.
        if (progressDialog == null)
            progressDialog = LoadingDialog.create(activity, "Please wait...", false);

        progressDialog.show();

        io.reactivex.observers.DisposableObserver<EmptyResponse> observer = new io.reactivex.observers.DisposableObserver<EmptyResponse>() {
            @Override
            public void onComplete() {
                hideProgress();
                DebugLog.logError(TAG, "onCompleted:Chapter comments completed");
            }

            @Override
            public void onError(Throwable throwable) {
                hideProgress();
                DebugLog.logError(TAG, "Edit comments onError:" + throwable.toString());
            }

            @Override
            public void onNext(EmptyResponse response) {
                editingComment.setEvaluationValue(newComment);
                commentsAdapter.updateComment(editingComment, editingPosition);
            }
        };
        // Sends the "Edit" action keyed by the comment's masterSl with the new text; the observer
        // is kept in compositeDisposable so onDestroy can cancel it.
        apiService.editDeleteComment(userId, editingComment.getMasterSl(), "Edit", newComment).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(observer);
        compositeDisposable.add(observer);
    }

    /**
     * Posts text as a new comment on this chapter and, after the server answers, appends a local
     * row without reloading the list.
     */
    private void postComment(String commentData) {
        if (progressDialog == null)
            progressDialog = LoadingDialog.create(activity, "Please wait...", false);

        progressDialog.show();

        io.reactivex.observers.DisposableObserver<RatingCommentResponse> observer = new io.reactivex.observers.DisposableObserver<RatingCommentResponse>() {
            @Override
            public void onComplete() {
                hideProgress();
                DebugLog.logError(TAG, "onCompleted:Chapter comments completed");
            }

            @Override
            public void onError(Throwable throwable) {
                hideProgress();
                DebugLog.logError(TAG, "New comments onError:" + throwable.toString());
            }

            @Override
            public void onNext(RatingCommentResponse response) {
                // Stays empty unless the result parses below, so the new row may have no master id
                // and later edits or deletes would send an empty id.
                String masterId = "";

                try {
                    // The result is read as comma-separated text, and the first token is used only
                    // when at least three tokens come back; for example "57,a,b" gives masterId
                    // "57", while "57" alone leaves it empty.
                    String[] tokens = response.getResult().split(",");

                    if (tokens.length > 2) {
                        masterId = tokens[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DebugLog.logError(TAG, "New comments ID:" + masterId);
                // The local row is filled from the sent text and placeholder values ("Me", "Now",
                // approved "No"), so it qualifies for onEditDelete's owner and not-yet-approved
                // check right away.
                Comment newComment = new Comment();
                newComment.setMasterSl(masterId);
                newComment.setEvaluationValue(commentData);
                newComment.setUserId(userId);
                newComment.setUserName("Me");
                newComment.setEntryDate("Now");
                newComment.setPosition(chapterId);
                newComment.setApproved("No");
                commentsAdapter.addComment(newComment);
            }
        };
        // Sends the "Comment" action for this chapter with the user's text.
        apiService.postReadRatingCommentText(userId, chapterId, "Comment", commentData).
                subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(observer);
        compositeDisposable.add(observer);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Stores the target first, because the editor's result returns later through onActivityResult
     * and editComment reads these two fields.
     */
    @Override
    public void onEdit(Comment comment, int position) {
        editingComment = comment;
        editingPosition = position;
        NewCommentsActivity.start(activity, "EDIT", comment.getEvaluationValue());
    }

    /**
     * Opens the editor in add mode with empty text; its result comes back through
     * onActivityResult.
     */
    @Override
    public void onHeaderClicked() {
        NewCommentsActivity.start(activity, "ADD", "");
    }

    /**
     * Deletion always goes through a confirmation dialog first.
     */
    @Override
    public void onDelete(Comment comment, int position) {
        showConfirmDialog("Delete", "Do you really want to delete?", comment, position);
    }

    /**
     * Opens the edit and delete options only for the user's own comments, matching ids without
     * regard to case, and only while approval is "No"; taps on any other comment are ignored.
     */
    @Override
    public void onEditDelete(Comment comment, int position) {
        if (userId != null && userId.equalsIgnoreCase(comment.getUserId())) {
            if (comment.getApproved() != null && comment.getApproved().equalsIgnoreCase("No")) {
                CommentOptionsDialog dialog = CommentOptionsDialog.newInstance(comment, position);
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Sends the "Delete" action with the comment's id and current text; the row is removed only in
     * onNext, so a failed request leaves the list unchanged.
     */
    private void deleteComment(Comment comment, int position) {
        if (progressDialog == null)
            progressDialog = LoadingDialog.create(activity, "Please wait...", false);

        progressDialog.show();

        io.reactivex.observers.DisposableObserver<EmptyResponse> observer = new io.reactivex.observers.DisposableObserver<EmptyResponse>() {
            @Override
            public void onComplete() {
                hideProgress();
                DebugLog.logError(TAG, "onCompleted:Chapter comments completed");
            }

            @Override
            public void onError(Throwable throwable) {
                hideProgress();
                DebugLog.logError(TAG, "Delete comments onError:" + throwable.toString());
            }

            @Override
            public void onNext(EmptyResponse response) {
                commentsAdapter.removeComment(comment, position);
            }
        };
        apiService.editDeleteComment(userId, comment.getMasterSl(), "Delete", comment.getEvaluationValue()).
                subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(observer);
        compositeDisposable.add(observer);
    }

    /**
     * Both null and already-hidden dialogs are allowed, so every callback can call this without
     * checking first.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Inflates the sheet layout, keeps references to its views, attaches the comment adapter and
     * wires the post-rating button.
     */
    public void setupBottomSheet() {
        View sheetView = getLayoutInflater().inflate(R.layout.chapter_bottom_sheet, null);

        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(sheetView);

        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setCancelable(true);

        readCountView = sheetView.findViewById(R.id.tvReadCount);

        ratingTextView = sheetView.findViewById(R.id.tvRatingsTitle);
        ratingBar = sheetView.findViewById(R.id.ratingBar);
        postRatingButton = sheetView.findViewById(R.id.tvPostRating);

        commentsRecyclerView = sheetView.findViewById(R.id.mRecyclerView);

        commentsAdapter = new CommentsAdapter(activity, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commentsRecyclerView.setLayoutManager(layoutManager);
        commentsRecyclerView.setAdapter(commentsAdapter);

        postRatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float ratingLevel = ratingBar.getRating();
                // Ratings under one are rejected with a toast, so 0 or 0.5 stars are never sent;
                // the network is checked again because it may have dropped since the screen
                // opened.
                if (ratingLevel < 1) {
                    Popups.showToast(activity, "Please select rating level first!");
                    return;
                }
                if (HttpUtils.isNetworkAvailable(activity))
                    postRating(ratingLevel);
                else {
                    ToastUtils.showToast(getString(R.string.connection_lost));
                }
            }
        });
    }

    /**
     * The header item is added before the request so it stays the first row, and comments from the
     * response are appended after it; this request shows no progress dialog.
     */
    public void loadComments() {

        HeaderItem headerItem = new HeaderItem();
        headerItem.setTitle("Title");
        commentsAdapter.addHeader(headerItem);

        io.reactivex.observers.DisposableObserver<CommentListResponse<Comment>> observer = new io.reactivex.observers.DisposableObserver<CommentListResponse<Comment>>() {
            @Override
            public void onComplete() {
                DebugLog.logError(TAG, "onCompleted:Chapter comments completed");
            }

            @Override
            public void onNext(CommentListResponse<Comment> response) {
                if (response != null && response.getComments() != null) {
                    commentsAdapter.addComments(response.getComments());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                DebugLog.logError(TAG, "onError:" + throwable.toString());
            }
        };
        // Unlike the other requests, this one subscribes on a new thread rather than the io
        // scheduler.
        apiService.getComment(userId, chapterId, "Comment").subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(observer);
        compositeDisposable.add(observer);
    }

    /**
     * Fetches the rating summary and hands a non-empty result to showRating; a null or empty
     * result shows a zero summary instead.
     */
    public void loadRatingSummary() {
        io.reactivex.observers.DisposableObserver<ReadRatingResponse> observer = new io.reactivex.observers.DisposableObserver<ReadRatingResponse>() {
            @Override
            public void onComplete() {
                DebugLog.logError(TAG, "onCompleted:Chapter get rating completed");
            }

            @Override
            public void onError(Throwable throwable) {
                DebugLog.logError(TAG, "onError:" + throwable.toString());
            }

            @Override
            public void onNext(ReadRatingResponse response) {
                if (response != null && response.getResult() != null && !response.getResult().equalsIgnoreCase("")) {
                    showRating(response.getResult());
                } else {
                    String strRate = "<b>Avg. rating: </b> 0 | <b>Total rated:</b> 0 <b> User</b>";
                    ratingTextView.setText(Html.fromHtml(strRate, null, null));
                    ratingTextView.setTypeface(FontCache.getInstance(activity).getTypeface("Roboto-Regular.ttf"));
                }
            }
        };
        apiService.getReadRating(userId, chapterId, "Rating").subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(observer);
        compositeDisposable.add(observer);
    }

    /**
     * Sends the "Read" action with value 1 and shows the returned total, formatted by
     * CountFormatter, in the sheet.
     */
    public void loadReadCount() {
        io.reactivex.observers.DisposableObserver<RatingCommentPostResponse> observer = new io.reactivex.observers.DisposableObserver<RatingCommentPostResponse>() {
                    @Override
                    public void onComplete() {
                        DebugLog.logError(TAG, "onCompleted:Chapter read count completed");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        DebugLog.logError(TAG, "onError:" + throwable.toString());
                    }

                    @Override
                    public void onNext(RatingCommentPostResponse response) {
                        if (response != null && response.getResult() != null && !response.getResult().equalsIgnoreCase("")) {
                            // The result must be a plain integer string for Integer.parseInt; a
                            // null or empty result takes the else branch and shows 0.
                            String strReadCount = "<b>Total read: </b>" + CountFormatter.abbreviate(Integer.parseInt(response.getResult())) + " <b>times</b>";
                            readCountView.setText(Html.fromHtml(strReadCount, new HtmlImageGetter(activity), null));
                            readCountView.setTypeface(FontCache.getInstance(activity).getTypeface("Roboto-Regular.ttf"));
                        } else {
                            String strReadCount = "<b>Total read: </b>" + "0" + " <b>times</b>";
                            readCountView.setText(Html.fromHtml(strReadCount, new HtmlImageGetter(activity), null));
                            readCountView.setTypeface(FontCache.getInstance(activity).getTypeface("Roboto-Regular.ttf"));
                        }
                    }
                };
        apiService.postReadRatingCommentRead(userId, chapterId, "Read", 1).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(observer);
        compositeDisposable.add(observer);
    }

    /**
     * Sends the chosen star value as a "Rating" action; a non-empty reply shows a toast and
     * replaces the summary through showRating.
     */
    private void postRating(float rating) {
        if (progressDialog == null)
            progressDialog = LoadingDialog.create(activity, "Please wait...", false);

        progressDialog.show();

        io.reactivex.observers.DisposableObserver<RatingCommentAckResponse> observer = new io.reactivex.observers.DisposableObserver<RatingCommentAckResponse>() {
            @Override
            public void onComplete() {
                hideProgress();
                DebugLog.logError(TAG, "onCompleted:Chapter rating completed");
            }

            @Override
            public void onError(Throwable throwable) {
                hideProgress();
                DebugLog.logError(TAG, "onError:" + throwable.toString());
            }

            @Override
            public void onNext(RatingCommentAckResponse response) {
                if (response != null && response.getResult() != null && !response.getResult().equalsIgnoreCase("")) {
                    ToastUtils.showToast("Rating done!");
                    showRating(response.getResult());
                } else {
                    // Wording differs from the zero text in loadRatingSummary, so the two
                    // fallbacks read differently on screen.
                    String strRate = "<b>Avg. rating: </b> 0 | <b>User rated:</b> 0 <b> total</b>";
                    ratingTextView.setText(Html.fromHtml(strRate, null, null));
                    ratingTextView.setTypeface(FontCache.getInstance(activity).getTypeface("Roboto-Regular.ttf"));
                }
            }
        };
        apiService.postReadRatingCommentScore(userId, chapterId, "Rating", rating).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(observer);
        compositeDisposable.add(observer);
    }

    /**
     * Parses the comma-separated rating result and renders it in ratingTextView with the
     * Roboto-Regular typeface.
     */
    public void showRating(String ratingResult) {

        String totalRatedUser = "0";

        double rating = 0d;
        DebugLog.logError(TAG, "Rating string:" + ratingResult);
        try {
            // Token 1 is taken as the average and token 2 as the rater count, but only when at
            // least three tokens exist; for example "x,4.5,12" renders "Avg. rating: 4.5 | Total
            // rated:12 user".
            String[] tokens = ratingResult.split(",");

            // If parseDouble throws, the exception is caught before totalRatedUser is assigned, so
            // both values stay at their defaults of 0.0 and "0".
            if (tokens.length > 2) {
                rating = Double.parseDouble(tokens[1]);
                totalRatedUser = tokens[2];
                DebugLog.logError(TAG, "totalRatedUser:" + totalRatedUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A double always prints with a decimal point, so an unparsed rating shows as 0.0.
        String strRate = "<b>Avg. rating: </b>" + rating + " | <b> Total rated:</b>" + totalRatedUser + " user";

        ratingTextView.setText(Html.fromHtml(strRate, new HtmlImageGetter(activity), null));
        ratingTextView.setTypeface(FontCache.getInstance(activity).getTypeface("Roboto-Regular.ttf"));
    }

    /**
     * Yes closes the dialog and then calls deleteComment, while No or cancelling just closes it,
     * leaving the comment untouched.
     */
    public void showConfirmDialog(String title, String message, Comment comment, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);

        builder.setPositiveButton("Yes", (dialog, which) -> {
            dialog.cancel();
            deleteComment(comment, position);
        });
        builder.setNegativeButton("No", (dialog, which) -> {
            dialog.cancel();
        });
        builder.create().show();
    }

    /**
     * Ties the shared progress dialog to the page load: shown when loading starts, hidden when it
     * finishes or errors.
     */
    public class ChapterWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            hideProgress();
            Popups.showToast(activity, "Failed to display content! Try again.");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // If the page load is the first to create the dialog, it is created cancelable, and
            // that setting then applies to the request dialogs too.
            if (progressDialog == null)
                progressDialog = LoadingDialog.create(activity, "Please wait...", true);

            progressDialog.show();

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }
    }

    /**
     * Hides the soft keyboard whenever the search field loses focus.
     */
    private class SearchFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view.getId() == R.id.etSearch && !hasFocus) {
                SystemUtils.hideKeyboard(activity);
            }
        }
    }

    private class SearchEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

            SystemUtils.hideKeyboard(activity);

            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs after the keyboard is hidden.
            return false;
        }
    }

}
