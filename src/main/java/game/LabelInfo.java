package game;

/**
 * Контейнер для хранения подписи и её смещения.
 */
public final class LabelInfo {

    /** Текст подписи. */
    public String text;

    public int offset;

    /** Создаёт контейнер с пустой подписью. */
    public LabelInfo() {
        // The text starts empty, never null; offset stays zero.
        text = "";
    }
}
