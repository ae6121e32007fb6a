package net.minecraft;

/** Stand-in for Minecraft's ServerInfo (class_642): a saved server's address. */
public class class_642 {
    /** address */
    public String field_3761;

    public class_642(String address) { this.field_3761 = address; }
}
