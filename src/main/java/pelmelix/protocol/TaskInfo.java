package pelmelix.protocol;

import java.util.ArrayList;

/**
 * Task descriptor: a required id at tag 0, then priority, retry, tag and a list of TaskItem.
 */
public final class TaskInfo extends BaseRecord
        implements Cloneable
{
    // Template list that tells the reader which element type to decode.
    static ArrayList<TaskItem> tasksTemplate;
    public String id;
    public int priority;
    public int retry;
    public String tag;
    public ArrayList<TaskItem> tasks;

    public TaskInfo()
    {
        this.id = "";
        // Starts from ProtoEnum.DEFAULT's value rather than 0.
        this.priority = ProtoEnum.DEFAULT.value();
        this.retry = 0;
        this.tag = "";
        this.tasks = null;
        setId(this.id);
        setPriority(this.priority);
        setRetry(this.retry);
        setTag(this.tag);
        setTasks(this.tasks);
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setTasks(ArrayList<TaskItem> tasks)
    {
        this.tasks = tasks;
    }

    @Override
    public void readFrom(ProtoReader reader)
    {
        setId(reader.readString(0, true));
        // Passes the current priority, so a fresh instance hands the reader the ProtoEnum.DEFAULT
        // value for tag 1.
        setPriority(reader.readInt(this.priority, 1, false));
        setRetry(reader.readInt(this.retry, 2, false));
        setTag(reader.readString(3, false));
        // The template list is created on the first read instead of at class load, and later reads
        // reuse it.
        if (tasksTemplate == null)
        {
            tasksTemplate = new ArrayList();
            tasksTemplate.add(new TaskItem());
        }
        setTasks((ArrayList)reader.readList(tasksTemplate, 4, false));
    }

    @Override
    public void writeTo(ProtoWriter writer)
    {
        writer.writeString(this.id, 0);
        // priority and retry are always written, even at their defaults. Only tag and tasks are
        // skipped, and only when null.
        writer.write(this.priority, 1);
        writer.write(this.retry, 2);
        if (this.tag != null)
            writer.writeString(this.tag, 3);
        if (this.tasks != null)
            writer.writeList(this.tasks, 4);
    }

    public void setRetry(int retry)
    {
        this.retry = retry;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    @Override
    public Object clone()
    {
        Object copy = null;
        try
        {
            copy = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            assert false;
        }
        return copy;
    }

    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        if (other instanceof TaskInfo)
        {
            TaskInfo that = (TaskInfo)other;
            if ((ProtoUtil.equals(this.id, that.id)) && (ProtoUtil.equals(this.priority, that.priority)) && (ProtoUtil.equals(this.retry, that.retry)) && (ProtoUtil.equals(this.tag, that.tag)) && (ProtoUtil.equals(this.tasks, that.tasks)))
                result = true;
        }
        return result;
    }

    // No key fields are defined, so hashing is reported as an error.
    @Override
    public int hashCode()
    {
        try
        {
            Exception error = new Exception("Need define key first!");
            throw error;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }
}
