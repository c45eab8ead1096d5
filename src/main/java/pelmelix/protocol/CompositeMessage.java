package pelmelix.protocol;

import java.util.ArrayList;

/**
 * Message made of a name holder and a header, both required at tags 0 and 1. It also carries an
 * optional footer at tag 2 and an optional list of ChunkData at tag 3.
 */
public final class CompositeMessage extends BaseRecord
        implements Cloneable
{
    // Template instances that tell the reader which types to decode.
    static NameHolder nameTemplate;
    static HeaderInfo headerTemplate;
    static FooterInfo footerTemplate;
    static ArrayList<ChunkData> chunksTemplate;
    public NameHolder nameHolder;
    public HeaderInfo header;
    public FooterInfo footer;
    public ArrayList<ChunkData> chunks;

    public CompositeMessage()
    {
        this.nameHolder = null;
        this.header = null;
        this.footer = null;
        this.chunks = null;
        setNameHolder(this.nameHolder);
        setHeader(this.header);
        setFooter(this.footer);
        setChunks(this.chunks);
    }

    public void setNameHolder(NameHolder nameHolder)
    {
        this.nameHolder = nameHolder;
    }

    public void setHeader(HeaderInfo header)
    {
        this.header = header;
    }

    public void setFooter(FooterInfo footer)
    {
        this.footer = footer;
    }

    @Override
    public void readFrom(ProtoReader reader)
    {
        if (nameTemplate == null)
            nameTemplate = new NameHolder();
        setNameHolder((NameHolder)reader.readStruct(nameTemplate, 0, true));
        if (headerTemplate == null)
            headerTemplate = new HeaderInfo();
        setHeader((HeaderInfo)reader.readStruct(headerTemplate, 1, true));
        if (footerTemplate == null)
            footerTemplate = new FooterInfo();
        setFooter((FooterInfo)reader.readStruct(footerTemplate, 2, false));
        if (chunksTemplate == null)
        {
            chunksTemplate = new ArrayList();
            // The single ChunkData only sets the list element type.
            chunksTemplate.add(new ChunkData());
        }
        setChunks((ArrayList)reader.readList(chunksTemplate, 3, false));
    }

    @Override
    public void writeTo(ProtoWriter writer)
    {
        writer.writeStruct(this.nameHolder, 0);
        writer.writeStruct(this.header, 1);
        if (this.footer != null)
            writer.writeStruct(this.footer, 2);
        if (this.chunks != null)
            writer.writeList(this.chunks, 3);
    }

    public void setChunks(ArrayList<ChunkData> chunks)
    {
        this.chunks = chunks;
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
        if (other instanceof CompositeMessage)
        {
            CompositeMessage that = (CompositeMessage)other;
            // All four parts must match, and a null argument gives false.
            if ((ProtoUtil.equals(this.nameHolder, that.nameHolder)) && (ProtoUtil.equals(this.header, that.header)) && (ProtoUtil.equals(this.footer, that.footer)) && (ProtoUtil.equals(this.chunks, that.chunks)))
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
