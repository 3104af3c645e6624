/*
 * Checks command completion: each scripted "tab" line types a partial command for Alex, and the
 * answers pair in order with the expected lists, for instance the lower-case "b" after "/kca info"
 * giving Bea and "/kca logs 1" giving 10 and 100.
 */
package com.lanlaria.money;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class TabCompleterTest extends PluginTestBase {

    @Test
    void completesSubcommandsPlayersAndArguments() {
        assertEquals(List.of(
                "[depositar, dar]",
                "[Alex, Bea]",
                "[all, todo]",
                "[pequeño, grande]",
                "[quitar]",
                "[Bea]",
                "[banco]",
                "[10, 100]",
                "[]"),
                run("tab Alex /kc d", "tab Alex /kc dar ", "tab Alex /kc retirar ", "tab Alex /kc cambio 5 ",
                        "tab Alex /kca q", "tab Alex /kca info b", "tab Alex /kca set Bea b", "tab Alex /kca logs 1",
                        "tab Alex /kc deposit "));
    }
}
