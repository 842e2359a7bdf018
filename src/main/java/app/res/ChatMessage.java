package app.res;

public class ChatMessage {
    /**
     * The adapter shows text as the row's title and time as its subtitle.
     */
    private String text;
    private String time;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
