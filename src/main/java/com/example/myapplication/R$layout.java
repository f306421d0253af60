/*
 * Holds the layout resource IDs passed to LayoutInflater.inflate. HotkeyFragment inflates
 * fragment_hotkey and MouseFragment inflates fragment_mouse, both without attaching to the
 * container, so the fragment adds the returned view itself.
 */
package com.example.myapplication;

public final class R$layout {
    /**
     * Private, so the class is never instantiated and only its static fields are read.
     */
    private R$layout() {}

    public static int activity_main = 2131492892;
    public static int dialog_add_todo = 2131492909;
    public static int dialog_edit_template = 2131492910;
    public static int dialog_group_rename = 2131492911;
    public static int dialog_ota = 2131492912;
    public static int dialog_settings = 2131492913;
    public static int dialog_todo_filter = 2131492914;
    public static int fragment_calculator = 2131492915;
    public static int fragment_hotkey = 2131492916;
    public static int fragment_medical_record = 2131492917;
    public static int fragment_mouse = 2131492918;
    public static int fragment_todo = 2131492919;
    public static int item_todo = 2131492920;
    public static int popup_group_list = 2131492978;
    public static int popup_sub_template_list = 2131492979;
    public static int template_manager = 2131492984;
}
