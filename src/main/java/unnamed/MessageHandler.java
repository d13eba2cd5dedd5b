package unnamed;

/**
 * Handles the control signals and chat messages that arrive on a {@link unnamed.ChatThread}.
 */
public final class MessageHandler { 	
	
	//Inspect the contents of the given message and process the appropriate response.
	public static void handleMessage(final ChatThread thrd, final String message) {
		
		
    	//Intercept a control signal for joining a sub-channel.
    	if (message.startsWith("#INVITE#")) {
    		String m = message; ChatThread c = thrd;
    		try {
    			final String from = MessageParser.extractField(m, "from:", '|');
    			final long roomID = Long.parseLong(MessageParser.extractField(m, "to:", '|'));
    			final ChatController controller = c.getController();
    			final ChatRoom room = ChatController.getSession().createRoom(roomID);
    			room.addAction(from, 4, "has invited you to a private chat.");
    			c.getPeer().setName(from);
    			
    			c.send("#JOIN#from:" + ChatController.session.getLocalService().getAddress() + "|" + "to:" + roomID + "|");
    			
    			ChatController.setCurrentRoom(room);
    			controller.handleCommand(8);
    		}
    		catch (Exception e) { }
    	}
    	else if (message.startsWith("#BUSY#")) {
    		String m = message; ChatThread c = thrd;
    		try {
    			MessageParser.extractField(m, "from:", '|');
    			final long roomID = Long.parseLong(MessageParser.extractField(m, "to:", '|'));
    			
    			try {
        			Thread.sleep(500);
        		}
        		catch (Exception ie) {
        		}
    			
    			c.send("#JOIN#from:" + ChatController.session.getLocalService().getAddress() + "|" + "to:" + roomID + "|");
    		}
    		catch (Exception e) { }
    	}
    	else if (message.startsWith("#JOIN#")) {
    		String m = message; ChatThread c = thrd;
    		
    		MessageParser.extractField(m, "from:", '|');
    		final long roomID = Long.parseLong(MessageParser.extractField(m, "to:", '|'));
    		try {
    			final ChatController controller = (ChatController)c.getController();
    			if (!controller.isBusy()) {
    				controller.startDelayedTask();
    				final ChatRoom rom = ChatController.getSession().findRoom(roomID);
    				if(rom != null) {
    					String user = null;
    					if(rom != null && rom.peer != null)
    						user = rom.peer.getAddress();
    					c.send("#JOIN_ACK#from:" + ChatController.session.getLocalService().getAddress() + '|' + "child:" + user + '|' + "to:" + roomID + '|');
    				}
    			}
    			else
    				c.send("#BUSY#from:" + ChatController.session.getLocalService().getAddress() + "|" + "to:" + roomID + "|");
    			
    		} catch (Exception e) {}
    	}
		else if (message.startsWith("#JOIN_ACK#")) {
    		String m = message; ChatThread c = thrd;
    		final ChatController controller = c.getController();
    		long roomID = 0;
    		boolean success = true;
    		try {
    			String localID = MessageParser.extractField(m, "from:", '|');
    			String user = MessageParser.extractField(m, "child:", '|');
    			roomID = Long.parseLong(MessageParser.extractField(m, "to:", '|'));
    			Peer peer = null;
    			final ChatRoom room = ChatController.getSession().findRoom(roomID);
    			if(user.compareTo("null") != 0) {
    				peer = controller.getSearch().findDeviceByAddress(user);
        			if (peer != null) {
        				controller.awaitResponse(peer);
        			}
        			if(peer == null) {
        				if(room != null)
        					room.addAction("", 0, "Unable to join room.");
        				c.stop();
        				if(room != null)
        					ChatController.closeRoom(room);
        				success = false;
        			}
    			}
    			
    			if(success) {
    				room.host = c.getPeer();
    				room.host.setAddress(localID);
    				Peer host = room.host;
    				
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
    		String m = message; ChatThread c = thrd;
    		long roomID = 0;
    		try {
    			MessageParser.extractField(m, "from:", '|');
    			roomID = Long.parseLong(MessageParser.extractField(m, "to:", '|'));
    			final ChatRoom room = ChatController.getSession().findRoom(roomID);    			
    			final Peer fake = room.host;
    			room.host = c.getPeer();
    			if(fake != null) {
    				fake.getChatThread().stop();
    			}
    		}
    		catch (Exception e) {
    		}
    	}
		else if (message.startsWith("#NEWCHILD#")) {
    		String m = message; ChatThread c = thrd;
    		long roomID = 0;
    		try {
    			String id = MessageParser.extractField(m, "id:", '|');
    			roomID = Long.parseLong(MessageParser.extractField(m, "to:", '|'));
    			final ChatRoom room = ChatController.getSession().findRoom(roomID);
				final Peer main = room.peer;
				room.peer = c.getPeer();
				room.peer.setAddress(id);
				if(main != null) {
					main.getChatThread().stop();
				}
				
				ChatController controller = (ChatController)c.getController();
				controller.clearBusy();
    			if (room.getRoomId() == ChatController.session.getPublicRoom().getRoomId()) {
    				c.send(ChatController.buildMessage("Welcome to the lounge.", room));
    			}
    		}
    		catch(Exception e) {
    		}
    	}
    	// A chat message: pass it on to the other side of the room and show it.
    	else {
    		
    		String m = message;
		ChatThread c = thrd;
		String addr = MessageParser.extractField(m, "from:", '|');
		long roomID = Long.parseLong(MessageParser.extractField(m, "to:", '|'));
		final ChatRoom room = ChatController.getSession().findRoom(roomID);
		m = ChatController.rebuildMessageForRoom(m);
		//check if child
		try {
			if(room.peer != null && room.peer.getChatThread() != null && room.peer.getAddress() != null && room.peer.getAddress().compareTo(addr) != 0) {
				room.peer.getChatThread().send(m);
			}
		} catch(Exception e) {
		}
		//check if parent
		try {
		if(room.host != null && room.host.getChatThread() != null && room.host.getAddress() != null && room.host.getAddress().compareTo(addr) != 0) {
			room.host.getChatThread().send(m);
      	
		}
		} catch(Exception e) {
		}

    		
    		String message1 = message;
		ChatThread thrd1 = thrd;
		final ChatThread caller = thrd1;
		final Peer sender = caller.getPeer();
		String addr1 = null;
		String nick = null;
		try {
			addr1 = MessageParser.extractField(message1, "from:", '|');
			nick = MessageParser.extractField(message1, "user:", '|');
		}
		catch(Exception e) { }
		if(sender.getAddress() == null) {
			sender.setAddress(addr1);
			sender.setName(nick);
		}
		else if(sender.getAddress().compareTo(addr1) == 0 && nick.compareTo("") != 0) {
			sender.setName(nick);
		}
		final String data = MessageParser.extractField(message1, "msg:", '|');
		final int fontStyle = Integer.parseInt(MessageParser.extractField(message1, "sex:", '|'));
		boolean action = MessageParser.extractField(message1, "act:", '|').compareTo("true") == 0;
		roomID = Long.parseLong(MessageParser.extractField(message1, "to:", '|'));
		ChatRoom room1 = ChatController.getSession().findRoom(roomID);
		// A line for a room that is closed or unknown here is dropped.
		if (room1 == null) {
			return;
		}
		if (ChatController.currentRoom == null) {
			ChatController.currentRoom = room1;
		}
		if (data.compareTo("") != 0) {
			ChatController.selectRoom(room1);
			if (action) {
				room1.addAction("", fontStyle, data);
			}
			else {
				room1.addMessage(nick, fontStyle, data);
			}
		}
		ChatController.state = 8;
		
		if(!ChatController.canvas.isOutOfRangeShown()) {
			thrd1.getController().resetState();
		}
    	}  	
	}
}
