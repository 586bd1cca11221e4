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

import d.a.e_2;

import i.s.d_2;
import i.s.p;

public interface ApiService {

    @d_2("GetMarketIntelligenceList")
    e_2<MiListResponse<MiIntelligence>> getMarketIntelligenceList(
            @p("UserID") String userId
    );

    @d_2("GetComment")
    e_2<CommentListResponse<Comment>> getComment(
            @p("UserID") String userId,
            @p("ChapterID") int chapterId,
            @p("EvaluationType") String evaluationType
    );

    @d_2("PostReadRatingComment")
    e_2<RatingCommentPostResponse> postReadRatingCommentRating(
            @p("UserID") String userId,
            @p("ChapterID") int chapterId,
            @p("EvaluationType") String evaluationType,
            @p("EvaluationValue") int evaluationValue
    );

    @d_2("PostReadRatingComment")
    e_2<RatingCommentResponse> postReadRatingCommentText(
            @p("UserID") String userId,
            @p("ChapterID") int chapterId,
            @p("EvaluationType") String evaluationType,
            @p("EvaluationValue") String evaluationValue
    );


    @d_2("PostReadRatingComment")
    e_2<RatingCommentAckResponse> postReadRatingCommentScore(
            @p("UserID") String userId,
            @p("ChapterID") int chapterId,
            @p("EvaluationType") String evaluationType,
            @p("EvaluationValue") float evaluationValue
    );

    @d_2("EditDeleteComment")
    e_2<EmptyResponse> editDeleteComment(
            @p("UserID") String userId,
            @p("MasterSL") String commentId,
            @p("OperationType") String operationType,
            @p("EvaluationValue") String newComment
    );

    @d_2("GetReadRating")
    e_2<ReadRatingResponse> getReadRating(
            @p("UserId") String userId,
            @p("ChapterId") int chapterId,
            @p("EvaluationType") String evaluationType
    );

    // Questionnaire
    @d_2("GetNewSurveyList")
    e_2<ApiResponse<Survey>> getNewSurveyList(
            @p("UserID") String userId
    );

    @d_2("GetNewSurvey")
    e_2<ApiResponse2<SurveyDetail>> getNewSurvey(
            @p("UserID") String userId,
            @p("SurveyHeadID") int surveyId
    );

    @d_2("PostNewSurvey")
    e_2<SubmitResponse> postNewSurvey(
            @p("UserID") String userId,
            @p("SurveyHeadID") int surveyId,
            @p("JsonString") String answerJsonString
    );
}
