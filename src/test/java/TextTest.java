/*
 * Checks text entities built by GameHelper.toName. The int constructor with 9 writes decimal
 * digits, including both int extremes. combine appends one text to another. Equality and hashing
 * follow content only for text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.Hashtable;

import org.junit.Test;

public class TextTest {
    @Test
    public void encodeWritesDecimalDigits() {
        assertEquals(GameHelper.toName("0"), new GameEntity(0, 9));
        assertEquals(GameHelper.toName("-407"), new GameEntity(-407, 9));
        assertEquals(GameHelper.toName("2147483647"), new GameEntity(Integer.MAX_VALUE, 9));
        // MIN_VALUE has no positive int counterpart, so its sign and digits must come out without
        // overflow.
        assertEquals(GameHelper.toName("-2147483648"), new GameEntity(Integer.MIN_VALUE, 9));
    }

    @Test
    public void combinePutsTheSecondTextAfterTheFirst() {
        assertEquals(GameHelper.toName("Tetris"), GameState.combine(GameHelper.toName("Tet"), GameHelper.toName("ris")));
        // new GameEntity(9) acts as empty text here, so combining with it leaves "ab" unchanged.
        assertEquals(GameHelper.toName("ab"), GameState.combine(GameHelper.toName("ab"), new GameEntity(9)));
    }

    @Test
    public void textEqualsOnlyTextOfTheSameContent() {
        GameEntity text = GameHelper.toName("Tetris");
        assertNotEquals(GameHelper.toName("Tetri"), text);
        assertNotEquals(GameHelper.toName("Tetrix"), text);
        assertFalse(text.equals(null));
        // a counter entity holds no text, and other kinds compare by identity
        assertFalse(text.equals(new GameEntity(61)));
        assertNotEquals(new GameEntity(61), new GameEntity(61));
        // and equal text finds the same key
        Hashtable<GameEntity, String> keys = new Hashtable<GameEntity, String>();
        keys.put(text, "title");
        // A Hashtable lookup needs equal hash codes as well as equals, so this checks that
        // hashCode follows the text too.
        assertEquals("title", keys.get(GameHelper.toName("Tetris")));
    }
}
