/*
 * Immutable value pairing a name with a row and column; all three are set once by the constructor
 * and only read afterwards.
 */
package com.gw.kit.ete.domain;

public class VariableIndex {

    private String name;
    private Long row;
    private Long col;

    public VariableIndex(String name, Long row, Long col) {
        this.name = name;
        this.row = row;
        this.col = col;
    }

    public String getName() {
        return name;
    }

    public Long getRow() {
        return row;
    }

    public Long getCol() {
        return col;
    }
}
