package com.quavidex.cgenie.activity;

import com.quavidex.cgenie.R;
import com.quavidex.cgenie.utils.Constants;

/**
 * 我有问题要反馈: the feedback page, shown as SkillsActivity shows its page.
 */
public class ProblemFeedbackActivity extends SkillsActivity {
    // The user name the log upload uses too.
    private static final String USER_NAME = "18011111111";

    @Override
    protected int getPageTitle() {
        return R.string.title_problem_feedback;
    }

    @Override
    protected String getPageUrl() {
        return String.format(Constants.URL_PROBLEM_FEDDBACK, USER_NAME);
    }
}
