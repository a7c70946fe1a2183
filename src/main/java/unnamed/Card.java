package unnamed;

import java.util.List;

/**
 * One question: the text around it, its answers and the explanation.
 */
public class Card {
    private long id;
    private String concept;
    private String prefix;
    private String question;
    private String suffix;
    private String explanation;
    private List<CardPart> answers;
    private List<CardImage> images;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    /** The concept path, levels separated by "/", e.g. "Algebra/Equations". */
    public String getConcept() { return concept; }

    public void setConcept(String concept) { this.concept = concept; }

    public String getPrefix() { return prefix; }

    public void setPrefix(String prefix) { this.prefix = prefix; }

    public String getQuestion() { return question; }

    public void setQuestion(String question) { this.question = question; }

    public String getSuffix() { return suffix; }

    public void setSuffix(String suffix) { this.suffix = suffix; }

    public String getExplanation() { return explanation; }

    public void setExplanation(String explanation) { this.explanation = explanation; }

    public List<CardPart> getAnswers() { return answers; }

    public void setAnswers(List<CardPart> answers) { this.answers = answers; }

    /** The pictures on the card's sides; null when it has none. */
    public List<CardImage> getImages() { return images; }

    /** The text of the right answer, or null. */
    public String getAnswer() {
        for (int i = 0; answers != null && i < answers.size(); i++) {
            if (answers.get(i).isCorrect()) return answers.get(i).getText();
        }
        return null;
    }
}
