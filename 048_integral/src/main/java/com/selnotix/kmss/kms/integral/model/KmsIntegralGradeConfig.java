/*
 * Reads integral level settings and maps a score to a level name, a grade, or the distance to the
 * next threshold. The level text is a semicolon-separated list of name:grade:threshold groups. It
 * is taken from the first KmsIntegralTitle when the title service returns any, and from this
 * config's own level key otherwise. The two score lookups also record a 1-based icon position, so
 * getLevelIcon returns null until one of them has run.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.kms.common.model.KmsBaseAppConfig;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTitleService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class KmsIntegralGradeConfig extends KmsBaseAppConfig {

    private String levelGrade;
    private String levelIcon;
    private IKmsIntegralTitleService kmsIntegralTitleService;

    public KmsIntegralGradeConfig() throws Exception {
        super(true);
    }

    public void setLevel(String level) {
        setValue("level", level);
    }

    public String getLevel() {
        return getValue("level");
    }

    public String getLevelGrade() {
        return levelGrade;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    /**
     * 设置等级图标
     */
    private void setLevelIcon(int pos) {
        this.levelIcon = (pos + 1) + "";
    }

    /**
     * 如果参数为空，则返回第一个积分等级标题的等级配置
     */
    public String getLevel(String level) throws Exception {
        // A null, empty or literal "null" argument selects the default level text. Any other
        // argument is used as a config key, so getLevel("level") reads this config's own value and
        // skips the title service.
        if (StringUtil.isNull(level) || "null".equals(level)) {
            List list = getKmsIntegralTitleServiceImp().findList(null, null);
            if (list.size() == 0 || list.isEmpty()) {
                return this.getValue("level");
            }

            return ((KmsIntegralTitle) list.get(0)).getLevel();
        } else {
            return getValue(level);
        }
    }

    public String getLevelByScore(Long score) throws Exception {
        // Each group needs at least three colon-separated parts and an integer third part;
        // otherwise parsing throws ArrayIndexOutOfBoundsException or NumberFormatException.
        String level = getLevel(null);
        if (StringUtil.isNull(level)) {
            return "";
        }
        String[] groups = level.split(";");
        String[] levels = new String[groups.length];
        int[] scores = new int[groups.length];
        int[] sortScores = new int[groups.length];

        for (int i = 0; i < groups.length; i++) {
            String[] group = groups[i].split(":");
            levels[i] = group[0];
            scores[i] = Integer.parseInt(group[2].trim());
            sortScores[i] = scores[i];
        }

        Arrays.sort(sortScores);
        int currScore = sortScores[sortScores.length - 1];
        // Picks the largest threshold that is not above the score, the lowest threshold when the
        // score is below all of them, and the highest when none is above it. With
        // L1:G1:0;L2:G2:100;L3:G3:300 and score 150, the loop stops at 300 and takes 100, so the
        // method returns L2 and sets the icon to 2.
        for (int i = 0; i < sortScores.length; i++) {
            if (score < sortScores[i]) {
                if (i == 0) {
                    currScore = sortScores[i];
                } else {
                    currScore = sortScores[i - 1];
                }

                break;
            }
        }

        for (int i = 0; i < scores.length; i++) {
            // Searches the groups in their listed order, so when two groups share a threshold the
            // first one listed wins.
            if ((scores[i]) == currScore) {
                setLevelIcon(i);
                return levels[i];
            }
        }
        return "";
    }

    public String getGradeByScore(Long score) throws Exception {
        String level = getLevel(null);
        if (StringUtil.isNull(level)) {
            return "";
        }
        String[] groups = level.split(";");
        String[] grades = new String[groups.length];
        Long[] scores = new Long[groups.length];
        Long[] sortScores = new Long[groups.length];

        for (int i = 0; i < groups.length; i++) {
            String[] group = groups[i].split(":");
            grades[i] = group[1];
            scores[i] = Long.parseLong(group[2].trim());
            sortScores[i] = scores[i];
        }

        Arrays.sort(sortScores);
        Long currScore = sortScores[sortScores.length - 1];
        for (int i = 0; i < sortScores.length; i++) {
            // The score is a Long and is unboxed here, so a null score throws
            // NullPointerException.
            if (score < sortScores[i]) {
                if (i == 0) {
                    currScore = sortScores[i];
                } else {
                    currScore = sortScores[i - 1];
                }

                break;
            }
        }

        for (int i = 0; i < scores.length; i++) {
            if (scores[i] == currScore) {
                setLevelIcon(i);
                return grades[i];
            }
        }
        return "";
    }

    /**
     * 返回距离下一等级的分数值
     */
    public int getScoreToNextGrade(int score) throws Exception {
        int scoreDifference = 0;
        String level = getLevel(null);
        if (StringUtil.isNull(level)) {
            return scoreDifference;
        }
        String[] groups = level.split(";");
        int[] sortScores = new int[groups.length];
        for (int i = 0; i < groups.length; i++) {
            String[] group = groups[i].split(":");
            sortScores[i] = Integer.parseInt(group[2].trim());
        }

        Arrays.sort(sortScores);
        int nextGradeScore = sortScores[sortScores.length - 1];
        for (int i = 0; i < sortScores.length; i++) {
            // Takes the first threshold above the score. When the score reaches the highest
            // threshold, that highest value is used and the result is zero or negative: thresholds
            // 0, 100 and 300 give 150 for score 150 and -100 for score 400.
            if (score < sortScores[i]) {
                nextGradeScore = sortScores[i];
                break;
            }
        }

        scoreDifference = nextGradeScore - score;
        return scoreDifference;
    }

    /**
     * Looks up the kmsIntegralTitleService bean once and keeps it in the field for later calls.
     */
    protected IKmsIntegralTitleService getKmsIntegralTitleServiceImp() {
        if (kmsIntegralTitleService == null) {
            kmsIntegralTitleService = (IKmsIntegralTitleService) SpringBeanUtil.getBean("kmsIntegralTitleService");
        }

        return kmsIntegralTitleService;
    }
}
