/*
 * Checks that tables made by create-symboltable with neus, and linked by set-parent, get the
 * expected parents, reading the manager's tables for the user directly.
 */
package org.dalbemex.context.variables.symboltable;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.dalbemex.context.PageScripts;
import org.junit.Test;

public class SymbolTableParentsTest {

    @Test
    public void createSymboltableAndSetParentLinkTheTables() throws Exception {
        String user = PageScripts.newUser();
        PageScripts.runAs(user, "secret", "<mdc:create-symboltable symboltableid='page' neus='Numbers,root'/>"
                + "<mdc:create-symboltable symboltableid='part'/><mdc:set-parent parentid='page' childid='part'/>");
        Map tables = SymbolTableManager.getInstance().users.get(user).getSymbolTables();
        // The parents are compared as sets, so their order doesn't matter.
        assertEquals(new HashSet(Arrays.asList(tables.get("page"))), new HashSet(((SymbolTable) tables.get("part")).parents));
        assertEquals(new HashSet(Arrays.asList(tables.get("Numbers"), tables.get("root"))),
                new HashSet(((SymbolTable) tables.get("page")).parents));
    }
}
