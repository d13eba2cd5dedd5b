/*
 * Dispatches each received line by its leading tag, reading fields such as from: and to: up to a
 * '|'. Room members form a chain in which each node keeps a host link and a child link; JOIN,
 * JOIN_ACK, NEWCHILD and NEWFATHER splice a newcomer into that chain, and BUSY makes the joiner
 * retry. Any other line is a chat message, forwarded to the neighbours and shown in its room.
 */
package unnamed;

/**
 * Handles the control signals and chat messages that arrive on a {@link unnamed.ChatThread}.
 */
public final class MessageHandler { 	
	
	//Inspect the contents of the given message and process the appropriate response.
	public static void handleMessage(final ChatThread thread, final String message) {
		
		
    	//Intercept a control signal for joining a sub-channel.
    	if (message.startsWith("#INVITE#")) {
    		// Any failure here, such as a non-numeric to: field, drops the invite before a JOIN is
    		// sent.
    		try {
    			final String from = MessageParser.extractField(message, "from:", '|');
    			final long roomID = Long.parseLong(MessageParser.extractField(message, "to:", '|'));
    			final ChatController controller = thread.getController();
    			// The room is created under the inviter's id, so the later JOIN_ACK on this side
    			// can find it by that id.
    			final ChatRoom room = ChatController.getSession().createRoom(roomID);
    			room.addAction(from, 4, "has invited you to a private chat.");
    			thread.getPeer().setName(from);
    			
    			// The JOIN goes back over the same link and is answered by the JOIN branch on the
    			// other side with JOIN_ACK or BUSY.
    			thread.send("#JOIN#from:" + ChatController.session.getLocalService().getAddress() + "|" + "to:" + roomID + "|");
    			
    			ChatController.setCurrentRoom(room);
    			controller.handleCommand(8);
    		}
    		catch (Exception e) { }
    	}
    	else if (message.startsWith("#BUSY#")) {
    		try {
    			MessageParser.extractField(message, "from:", '|');
    			final long roomID = Long.parseLong(MessageParser.extractField(message, "to:", '|'));
    			
    			try {
        			// Waits half a second before resending JOIN, so while the other side stays
        			// busy the JOIN/BUSY exchange repeats about every 500 ms.
        			Thread.sleep(500);
        		}
        		catch (Exception ie) {
        		}
    			
    			thread.send("#JOIN#from:" + ChatController.session.getLocalService().getAddress() + "|" + "to:" + roomID + "|");
    		}
    		catch (Exception e) { }
    	}
    	else if (message.startsWith("#JOIN#")) {
    		
    		MessageParser.extractField(message, "from:", '|');
    		final long roomID = Long.parseLong(MessageParser.extractField(message, "to:", '|'));
    		try {
    			final ChatController controller = thread.getController();
    			// A busy controller answers BUSY, making the joiner retry; NEWCHILD calls
    			// clearBusy once a joiner is linked in. An unknown room id gets no reply at all.
    			if (!controller.isBusy()) {
    				controller.startDelayedTask();
    				final ChatRoom room = ChatController.getSession().findRoom(roomID);
    				if(room != null) {
    					String user = null;
    					// Concatenating a null user writes the text "null" into child:, which the
    					// JOIN_ACK branch tests for to mean the room has no child here.
    					if(room != null && room.peer != null)
    						user = room.peer.getAddress();
    					thread.send("#JOIN_ACK#from:" + ChatController.session.getLocalService().getAddress() + '|' + "child:" + user + '|' + "to:" + roomID + '|');
    				}
    			}
    			else
    				thread.send("#BUSY#from:" + ChatController.session.getLocalService().getAddress() + "|" + "to:" + roomID + "|");
    			
    		} catch (Exception e) {}
    	}
		else if (message.startsWith("#JOIN_ACK#")) {
    		final ChatController controller = thread.getController();
    		long roomID = 0;
    		boolean success = true;
    		try {
    			String localID = MessageParser.extractField(message, "from:", '|');
    			String user = MessageParser.extractField(message, "child:", '|');
    			roomID = Long.parseLong(MessageParser.extractField(message, "to:", '|'));
    			Peer peer = null;
    			final ChatRoom room = ChatController.getSession().findRoom(roomID);
    			// The text "null" means the host had no child, so the joiner becomes its only
    			// child and no NEWFATHER is sent.
    			if(user.compareTo("null") != 0) {
    				peer = controller.getSearch().findDeviceByAddress(user);
        			if (peer != null) {
        				controller.awaitResponse(peer);
        			}
        			if(peer == null) {
        				if(room != null)
        					room.addAction("", 0, "Unable to join room.");
        				thread.stop();
        				if(room != null)
        					ChatController.closeRoom(room);
        				success = false;
        			}
    			}
    			
    			if(success) {
    				// The link this ACK arrived on becomes the room's host, and its address is
    				// taken from the from: field.
    				room.host = thread.getPeer();
    				room.host.setAddress(localID);
    				Peer host = room.host;
    				
    				// The newcomer splices itself in: NEWCHILD tells the host to replace its child
    				// with this node, and NEWFATHER tells the old child to replace its host,
    				// giving host, newcomer, old child.
    				host.getChatThread().send("#NEWCHILD#id:" + ChatController.session.getLocalService().getAddress() + "|" + "to:" + roomID + "|");
    				if(peer != null) {
    					room.peer = peer;
    					Peer src = room.peer;
    					src.setAddress(user);
    					src.getChatThread().send("#NEWFATHER#from:" + ChatController.session.getLocalService().getAddress() + '|' + "to:" + roomID + '|');
    					
    				}
    			
    				final String msg = ChatController.session.getLocalName() + ' ' + (roomID == ChatController.getSession().getPublicRoom().getRoomId() ? "entered the public lounge." : "entered the private chat.");
    				final String buff = ChatController.buildMessage(msg, room);
    				ChatController.sendToRoom(room, buff);
    				ChatController.canvas.showScreen(8);
    				
    			}
    		}
    		catch (Exception e) {
    		}
    	}
    	
		else if (message.startsWith("#NEWFATHER#")) {
    		long roomID = 0;
    		try {
    			MessageParser.extractField(message, "from:", '|');
    			roomID = Long.parseLong(MessageParser.extractField(message, "to:", '|'));
    			final ChatRoom room = ChatController.getSession().findRoom(roomID);    			
    			// The sender is the newcomer now between this node and the old host, so the old
    			// host link is stopped.
    			final Peer oldHost = room.host;
    			room.host = thread.getPeer();
    			if(oldHost != null) {
    				oldHost.getChatThread().stop();
    			}
    		}
    		catch (Exception e) {
    		}
    	}
		else if (message.startsWith("#NEWCHILD#")) {
    		long roomID = 0;
    		try {
    			String id = MessageParser.extractField(message, "id:", '|');
    			roomID = Long.parseLong(MessageParser.extractField(message, "to:", '|'));
    			final ChatRoom room = ChatController.getSession().findRoom(roomID);
				final Peer oldPeer = room.peer;
				// Mirror of NEWFATHER: the newcomer replaces the child, whose old link is stopped,
				// and takes its address from id:.
				room.peer = thread.getPeer();
				room.peer.setAddress(id);
				if(oldPeer != null) {
					oldPeer.getChatThread().stop();
				}
				
				ChatController controller = thread.getController();
				controller.clearBusy();
    			if (room.getRoomId() == ChatController.session.getPublicRoom().getRoomId()) {
    				thread.send(ChatController.buildMessage("Welcome to the lounge.", room));
    			}
    		}
    		catch(Exception e) {
    		}
    	}
    	// A chat message: pass it on to the other side of the room and show it.
    	else {
    		
		// Each neighbour whose address differs from the from: field gets the rebuilt message, so
		// it is not sent back to the neighbour with that address.
		String addr = MessageParser.extractField(message, "from:", '|');
		long roomID = Long.parseLong(MessageParser.extractField(message, "to:", '|'));
		final ChatRoom room = ChatController.getSession().findRoom(roomID);
		String relayed = ChatController.rebuildMessageForRoom(message);
		//check if child
		try {
			// Each forward has its own try, so a failed send to one side still lets the other
			// forward and the display run.
			if(room.peer != null && room.peer.getChatThread() != null && room.peer.getAddress() != null && room.peer.getAddress().compareTo(addr) != 0) {
				room.peer.getChatThread().send(relayed);
			}
		} catch(Exception e) {
		}
		//check if parent
		try {
		if(room.host != null && room.host.getChatThread() != null && room.host.getAddress() != null && room.host.getAddress().compareTo(addr) != 0) {
			room.host.getChatThread().send(relayed);
      	
		}
		} catch(Exception e) {
		}

    		
		final Peer sender = thread.getPeer();
		String fromAddress = null;
		String nick = null;
		try {
			fromAddress = MessageParser.extractField(message, "from:", '|');
			nick = MessageParser.extractField(message, "user:", '|');
		}
		catch(Exception e) { }
		// A link's first chat line names its peer; later lines rename it only when from: matches
		// and the user: field is not empty.
		if(sender.getAddress() == null) {
			sender.setAddress(fromAddress);
			sender.setName(nick);
		}
		else if(sender.getAddress().compareTo(fromAddress) == 0 && nick.compareTo("") != 0) {
			sender.setName(nick);
		}
		final String data = MessageParser.extractField(message, "msg:", '|');
		final int color = Integer.parseInt(MessageParser.extractField(message, "sex:", '|'));
		boolean action = MessageParser.extractField(message, "act:", '|').compareTo("true") == 0;
		roomID = Long.parseLong(MessageParser.extractField(message, "to:", '|'));
		ChatRoom target = ChatController.getSession().findRoom(roomID);
		// A line for a room that is closed or unknown here is dropped.
		if (target == null) {
			return;
		}
		if (ChatController.currentRoom == null) {
			ChatController.currentRoom = target;
		}
		// An empty msg: still updates the sender's name but adds no line and does not switch
		// rooms.
		if (data.compareTo("") != 0) {
			ChatController.selectRoom(target);
			if (action) {
				target.addAction("", color, data);
			}
			else {
				target.addMessage(nick, color, data);
			}
		}
		ChatController.state = 8;
		
		// While the out-of-range screen is shown it is left in place; otherwise resetState is
		// called.
		if(!ChatController.canvas.isOutOfRangeShown()) {
			thread.getController().resetState();
		}
    	}  	
	}
}
