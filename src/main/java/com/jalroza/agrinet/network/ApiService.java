/*
 * Declares the comment, rating, market intelligence and survey calls as Retrofit endpoints. Every
 * call is an HTTP GET whose arguments are sent as query parameters, with paths resolved against
 * the base URL set in RetrofitProvider. Each returns an RxJava 2 Observable; the request runs when
 * it is subscribed to, and the JSON body is parsed into the given type by the Gson configured
 * there.
 */
package com.jalroza.agrinet.network;

import com.jalroza.agrinet.model.CommentListResponse;
import com.jalroza.agrinet.model.EmptyResponse;
import com.jalroza.agrinet.model.RatingCommentAckResponse;
import com.jalroza.agrinet.model.RatingCommentPostResponse;
import com.jalroza.agrinet.model.RatingCommentResponse;
import com.jalroza.agrinet.model.ReadRatingResponse;
import com.jalroza.agrinet.module.comments.Comment;
import com.jalroza.agrinet.module.mi.model.MiIntelligence;
import com.jalroza.agrinet.module.mi.model.MiListResponse;
import com.jalroza.agrinet.module.survey.model.ApiResponse;
import com.jalroza.agrinet.module.survey.model.ApiResponse2;
import com.jalroza.agrinet.module.survey.model.SubmitResponse;
import com.jalroza.agrinet.module.survey.model.Survey;
import com.jalroza.agrinet.module.survey.model.SurveyDetail;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    @GET("GetMarketIntelligenceList")
    Observable<MiListResponse<MiIntelligence>> getMarketIntelligenceList(
            @Query("UserID") String userId
    );

    @GET("GetComment")
    Observable<CommentListResponse<Comment>> getComment(
            @Query("UserID") String userId,
            @Query("ChapterID") int chapterId,
            @Query("EvaluationType") String evaluationType
    );

    /**
     * The three PostReadRatingComment methods hit one endpoint and differ only in
     * EvaluationValue's type and response model: int here, String for text, float for a score.
     */
    @GET("PostReadRatingComment")
    Observable<RatingCommentPostResponse> postReadRatingCommentRead(
            @Query("UserID") String userId,
            @Query("ChapterID") int chapterId,
            @Query("EvaluationType") String evaluationType,
            @Query("EvaluationValue") int evaluationValue
    );

    @GET("PostReadRatingComment")
    Observable<RatingCommentResponse> postReadRatingCommentText(
            @Query("UserID") String userId,
            @Query("ChapterID") int chapterId,
            @Query("EvaluationType") String evaluationType,
            @Query("EvaluationValue") String evaluationValue
    );


    /**
     * A float is sent in its string form, so 4.5f goes out as EvaluationValue=4.5.
     */
    @GET("PostReadRatingComment")
    Observable<RatingCommentAckResponse> postReadRatingCommentScore(
            @Query("UserID") String userId,
            @Query("ChapterID") int chapterId,
            @Query("EvaluationType") String evaluationType,
            @Query("EvaluationValue") float evaluationValue
    );

    /**
     * commentId is sent as MasterSL, the same key Comment maps its masterSl field from.
     */
    @GET("EditDeleteComment")
    Observable<EmptyResponse> editDeleteComment(
            @Query("UserID") String userId,
            @Query("MasterSL") String commentId,
            @Query("OperationType") String operationType,
            @Query("EvaluationValue") String commentText
    );

    /**
     * Query names are sent exactly as written, so this call uses UserId and ChapterId where the
     * others use UserID and ChapterID.
     */
    @GET("GetReadRating")
    Observable<ReadRatingResponse> getReadRating(
            @Query("UserId") String userId,
            @Query("ChapterId") int chapterId,
            @Query("EvaluationType") String evaluationType
    );

    // Questionnaire
    @GET("GetNewSurveyList")
    Observable<ApiResponse<Survey>> getNewSurveyList(
            @Query("UserID") String userId
    );

    @GET("GetNewSurvey")
    Observable<ApiResponse2<SurveyDetail>> getNewSurvey(
            @Query("UserID") String userId,
            @Query("SurveyHeadID") int surveyId
    );

    /**
     * The answers travel as a JSON string in the query, which Retrofit URL-encodes.
     */
    @GET("PostNewSurvey")
    Observable<SubmitResponse> postNewSurvey(
            @Query("UserID") String userId,
            @Query("SurveyHeadID") int surveyId,
            @Query("JsonString") String answerJsonString
    );
}
