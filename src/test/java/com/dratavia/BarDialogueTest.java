/*
 * Checks BarDialogue in two ways: that each answer naming a next node leads, through index, to a
 * node with that same id, and that fill replaces the placeholders in a line with the given words.
 */
package com.dratavia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The dialogue tree: every answer leads to the node it names. */
class BarDialogueTest {
    @Test
    void everyAnswerLeadsToTheNodeItNames() {
        // Nodes are walked by position; answers whose next is null are skipped, and a failure
        // names the source node and the answer's text.
        for (int i = 0; i < BarDialogue.size(); i++)
            for (var option : BarDialogue.get(i).options())
                if (option.next() != null)
                    assertEquals(option.next(), BarDialogue.get(BarDialogue.index(option.next())).id(),
                            BarDialogue.get(i).id() + " -> " + option.text());
    }

    @Test
    void fillSubstitutesAndCapitalises() {
        // The arguments fill {drink} with Merlot and {bartender} with Sam; {other} is given as
        // null, and the expected text shows what it must become at the start of the sentence.
        assertEquals("That one over there loves Merlot, Sam",
                BarDialogue.fill("{other} loves {drink}, {bartender}", "Merlot", null, "Sam"));
    }
}
