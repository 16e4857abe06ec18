package com.norridex.common.utils.io;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.utils.JPack;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Frames each message as a 4-byte big-endian length followed by exactly that many bytes, in both
 * directions.
 */
public class SocketCommunicator
{
    private static final Logger log = Logging.getLogger(SocketCommunicator.class);

    private static final int READ_CHUNK_SIZE = 8 * 1024;

    protected Socket socket;

    protected OutputStream out;
    protected InputStream in;

    /**
     * Constructor
     */
    public SocketCommunicator(InetAddress inetAddress, int port) throws IOException
    {
        this.socket = new Socket(inetAddress, port);
        this.initializeStreams();
    }

    /**
     * Constructor
     *
     * @param host String
     * @param port int
     */
    public SocketCommunicator(String host, int port) throws IOException
    {
        this.socket = new Socket(host, port);
        this.initializeStreams();
    }

    /**
     * Constructor
     *
     * @param socket Socket
     */
    public SocketCommunicator(Socket socket) throws IOException
    {
        this.socket = socket;
        this.initializeStreams();
    }

    /**
     *
     * @throws IOException
     */
    private void initializeStreams() throws IOException
    {
        this.in = this.socket.getInputStream();
        this.out = this.socket.getOutputStream();
    }

    /**
     * Read a message with the header.
     *
     * @return byte[]
     * @throws IOException
     */
    private byte[] readCoreMessage() throws IOException
    {
        int messageSize = this.readMessageSizeHeader();
        // A header with its top bit set decodes as negative and is rejected.
        if (messageSize < 0)
        {
            throw new IOException("Invalid message size: " + messageSize);
        }

        // The buffer starts at no more than 8 KiB and grows only as bytes arrive, so a large
        // declared size is not allocated up front.
        byte[] msg = new byte[ Math.min(messageSize, READ_CHUNK_SIZE)];

        // A size of 0 returns an empty array without reading.
        for (int i = 0; i < messageSize; )
        {
            if (i == msg.length)
            {
                // Doubles, capped at messageSize; the long math keeps length * 2 from overflowing
                // int. For 20000 bytes: 8192, 16384, 20000.
                msg = Arrays.copyOf(msg, (int) Math.min((long) msg.length * 2, (long) messageSize));
            }
            // read may return fewer bytes than asked, so the loop runs until messageSize bytes are
            // in.
            int n = this.in.read(msg, i, msg.length - i);
            if (n == -1)
            {
                throw new EOFException("Connection closed after " + i + " of " + messageSize + " bytes");
            }
            i += n;
        }

        return msg;
    } // End readCoreMessage

    /**
     * Reads the message to determine how many bytes to read.
     */
    protected int readMessageSizeHeader() throws IOException
    {
        byte[] msgSizeHeader = new byte[4];

        for (int i = 0; i < msgSizeHeader.length;)
        {
            int n = this.in.read(msgSizeHeader, i, msgSizeHeader.length - i);
            if (n == -1) throw new EOFException("Connection closed after " + i + " of " + msgSizeHeader.length + " header bytes");
            i += n;
        }

        int result = 0;
        for (int i = 0; i < msgSizeHeader.length; ++i)
        {
            // Byte 0 is most significant: 00 00 01 00 gives 256.
            result |= ( msgSizeHeader[i] & 0xff) << ( 3 - i) * 8;
        }
        return result;
    } // End readMessageSizeHeader

    /**
     * Sends a message to the server and gets the result. This is a blocking
     * operation. This method will not return until the message is sent and a
     * result is received from the server.
     *
     * @param message JPack Message to be sent.
     * @return JPack Result from the server.
     */
    public JPack call(JPack message) throws IOException
    {
        byte[] msg = message.getData();

        // The next frame read is taken as the reply, so no other reader may share this connection
        // during call().
        this.sendCoreMessage(msg);

        // Read the result from the server.
        return new JPack(this.readCoreMessage());
    } // End method call

    /**
     * Sends a message. This method does not return the result of the message
     * typically associated with an object method call.
     *
     * @param message JPack The message.
     */
    public void send(JPack message) throws IOException
    {
        byte[] msg = message.getData();

        // Blocking version
        this.sendCoreMessage(msg);
    } // End send( JPack )

    /**
     * Receives a message from the other end of the connection. This is a blocking
     * read for reading a message from the server.
     *
     * @return JPack The next message that the server has send to the
     * client.
     */
    public JPack receive() throws IOException
    {
        return new JPack(this.readCoreMessage());
    } // End receieve()

    /**
     * Sends the message.
     *
     * @param msg byte[]
     */
    private void sendCoreMessage(byte[] msg) throws IOException
    {
        // Each message must send the length of the message. The server does the
        // oposite and reads the length of the message.

        int messageSize = msg.length;

        byte[] messageSizeHeader = this.createMessageSizeHeader(messageSize);

        this.out.write(messageSizeHeader);

        // Write the message.
        this.out.write(msg);
        // Flush so header and body are sent before call() blocks on the reply.
        this.out.flush();
    } // End sendCoreMessage

    /**
     * Creates the message size header.
     *
     * @param messageSize int
     * @return byte[]
     */
    protected byte[] createMessageSizeHeader(int messageSize)
    {
        byte[] messageSizeHeader = new byte[4];
        // Same big-endian order that readMessageSizeHeader decodes: 256 becomes 00 00 01 00.
        messageSizeHeader[0] = ( byte) ( messageSize >> 24);
        messageSizeHeader[1] = ( byte) ( messageSize >> 16);
        messageSizeHeader[2] = ( byte) ( messageSize >> 8);
        messageSizeHeader[3] = ( byte) messageSize;
        return messageSizeHeader;
    } // End createMessageSizeHeader

    /**
     * Stream close errors are ignored so the socket close is still tried; only its failure is
     * logged.
     */
    public void close()
    {
        try
        {
            try
            {
                this.out.close();
            }
            catch (IOException e)
            {
            }
            try
            {
                this.in.close();
            }
            catch (IOException e)
            {
            }
            this.socket.close();
        }
        catch (IOException e)
        {
            log.warn(e.getMessage(), e);
        }
    }

}
