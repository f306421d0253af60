package unnamed;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.example.myapplication.TodoFragment;

public final class TodoDeleteListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final TodoFragment fragment;
    public final TodoItem todo;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                SQLiteDatabase db = this.fragment.dbHelper.getWritableDatabase();
                // The id is bound as a string argument to the WHERE clause. An id with no matching
                // row deletes nothing, yet the list and stats still reload and the toast still
                // shows.
                db.delete("todos", "id = ?", new String[]{String.valueOf(this.todo.id)});
                db.close();
                // The reload comes after the delete has finished and its handle is closed, so the
                // reloaded list no longer contains the task.
                this.fragment.refreshList();
                this.fragment.updateStats();
                Toast.makeText(this.fragment.getContext(), "任务已删除", Toast.LENGTH_SHORT).show();
                break;
            default:
                SQLiteDatabase db2 = this.fragment.dbHelper.getWritableDatabase();
                db2.delete("todos", "id = ?", new String[]{String.valueOf(this.todo.id)});
                db2.close();
                this.fragment.refreshList();
                this.fragment.updateStats();
                Toast.makeText(this.fragment.getContext(), "任务已删除", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The int comes last here and becomes kind.
     */
    public TodoDeleteListener(TodoFragment fragment, TodoItem todo, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.todo = todo;
    }
}
