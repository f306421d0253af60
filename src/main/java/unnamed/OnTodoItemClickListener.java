package unnamed;

/** A tapped todo row; TodoFragment opens it in the editor. */
public interface OnTodoItemClickListener {
    void onItemClick(TodoItem todo, int position);
}
