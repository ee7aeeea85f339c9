package unnamed;

/**
 * The progress of the course screen now open: the baseline taken on its first resume, and whether
 * the progress or the quiz percentage changed since (which lets the completion dialogs show).
 */
public class CourseProgressTracker {

    private static CourseProgressTracker instance;

    private boolean changed = false;
    private boolean firstLoad = true;
    private String progress = "0";
    private String quizPercentage = "0";

    public static synchronized CourseProgressTracker getInstance() {
        if (instance == null) {
            instance = new CourseProgressTracker();
        }
        return instance;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getQuizPercentage() {
        return quizPercentage;
    }

    public void setQuizPercentage(String quizPercentage) {
        this.quizPercentage = quizPercentage;
    }
}
